/*
 * Runs the parent feedback screen's default action, then unchecks the mChkBxShareFB checkbox.
 */
package com.galberia.continental;

import com.galberia.base.GalberiaFeedbackActivity;

public class CustomFeedbackActivity extends GalberiaFeedbackActivity {

    @Override
    protected void performDefaultAction() {
        super.performDefaultAction();
        mChkBxShareFB.setChecked(false);
    }
}
