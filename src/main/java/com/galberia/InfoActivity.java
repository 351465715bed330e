/*
 * Shows the info screen with the current card's disclaimer, and records a screen view on start and
 * stops the analytics emitter on stop.
 */
package com.galberia;

import android.os.Bundle;
import android.widget.TextView;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;

public class InfoActivity extends ConfigCheckActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}

	protected void performDefaultAction() {
		setContentView(R.layout.activity_info_screen);
		
		// The disclaimer is set only when the layout contains that view, so layouts without it
		// still load.
		if (findViewById(R.id.Info_tv_AppDisclaimer) != null) {
			((TextView) findViewById(R.id.Info_tv_AppDisclaimer)).setText(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer());
		}
		
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytic.setScreenCount(getString(R.string.ga_Screen_Info));

	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytic.valdeDexEmitterStop(this);

	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}
}
