/*
 * finishActivity returns a result chosen by the EXTRA_Intent_From_Zxing extra. When the extra is
 * true it returns Galberia_Redirect_Manual_To_Display_CODE; when it is false or absent it returns
 * Galberia_Redirect_Manual_To_Zxing. Either way the result intent carries only the launching
 * action, and the activity then finishes.
 */
package com.galberia.continental;

import android.content.Intent;
import android.view.View;

import com.galberia.GalberiaManualBarcodeActivity;
import com.galberia.constants.Constants;
import com.galberia.continental.utilities.Utils;

public class CustomManualBarcodeActivity extends GalberiaManualBarcodeActivity {
    public void finishActivity(View v) {
        if (getIntent().getBooleanExtra("EXTRA_Intent_From_Zxing", false)) {
            Intent intent = new Intent(getIntent().getAction());
            setResult(Utils.Galberia_Redirect_Manual_To_Display_CODE, intent);
            finish();
        } else {
            Intent intent = new Intent(getIntent().getAction());
            setResult(Constants.StartActivityForResult.Galberia_Redirect_Manual_To_Zxing, intent);
            finish();
        }
    }
}
