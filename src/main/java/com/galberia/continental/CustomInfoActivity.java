/*
 * Replaces the info screen's default action with its own layout. When the current card has a
 * non-empty app disclaimer, that disclaimer is rendered as HTML into the disclaimer view;
 * otherwise the view keeps its layout text.
 */
package com.galberia.continental;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.galberia.InfoActivity;
import com.galberia.application.GalberiaApplication;

public class CustomInfoActivity extends InfoActivity {
    TextView disclaimerText;

    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_info_screen);
        disclaimerText = (TextView) findViewById(R.id.Info_tv_AppDisclaimer);
        if (!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer())) {

            String info = new String(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer());
            disclaimerText.setText(Html.fromHtml(info));
        }
    }
}
