package com.galberia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galberia.constants.Constants;
import com.galberia.utilities.Util;

/**
 * Lets the user type the receipt barcode that could not be scanned. OK returns the code the way the
 * scanner returns a scan (RESULT_OK with "SCAN_RESULT", marked "manual"), so the caller goes on with
 * the same check-in. Cancel goes to finishActivity.
 */
public class GalberiaManualBarcodeActivity extends ConfigCheckActivity {

    protected EditText mEditTextBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_enter_barcode);
        setTitle(getString(R.string.str_enter_barcode));

        mEditTextBarcode = (EditText) findViewById(R.id.editTextBarcode);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBarcode();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(v);
            }
        });
    }

    /**
     * Empty input shows an alert and keeps the screen open.
     */
    protected void submitBarcode() {
        String code = mEditTextBarcode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Util.showAlert(this, getString(R.string.str_Error), getString(R.string.str_error_empty_edittext));
            return;
        }
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", code);
        result.putExtra("manual", true);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Leaves manual entry and asks the caller to scan again.
     */
    public void finishActivity(View v) {
        setResult(Constants.StartActivityForResult.Galberia_Redirect_Manual_To_Zxing);
        finish();
    }

    /**
     * Typing a code needs no session; the check-in that follows is checked by its own screen.
     */
    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }
}
