/*
 * Shows a checkin's survey page in a WebView, then forwards to the feedback screen. The survey
 * URL, checkin id and first-checkin flag arrive as intent extras. The id and flag are passed on to
 * feedback when the user taps Next or presses Back. A progress bar stays visible until the page
 * finishes or fails, or until it is clear the page will not load because the URL is blank or there
 * is no network. Screen-count and emitter analytics run on start and stop.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galberia.application.Analytic;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

/**
 * Activity to show checkin survey
 */
public class CheckinSurveyActivity extends ConfigCheckActivity {
    protected  boolean isFirstGalberia;
    protected ProgressBar mProgress;
    protected WebView mWebView;
    protected Button btnMoveNext;

    protected String surveyUrl;
    protected String checkinId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_survey);
        performDefaultAction();
    }

    protected void performDefaultAction() {
        mProgress = (ProgressBar) findViewById(R.id.contentLoader);
        mWebView = (WebView) findViewById(R.id.webViewSurvey);
        btnMoveNext = (Button) findViewById(R.id.btnMoveNext);

        surveyUrl = getIntent().getStringExtra("SURVEY_URL_EXTRA");
        checkinId = getIntent().getStringExtra("EXTRA_Checkin_Id");
        isFirstGalberia = getIntent().getBooleanExtra("EXTRA_Is_First_Galberia",false);

        mProgress.setVisibility(View.VISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);

        loadWebViewWithContent();

        btnMoveNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedbackActivity(checkinId, isFirstGalberia);
            }
        });
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    /**
     * Loads webview based on URL
     */
    protected void loadWebViewWithContent() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in an outside browser, so the user
                // stays on the survey screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner stays visible until a page finishes or fails to load.
                mProgress.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mProgress.setVisibility(View.GONE);
            }

        });

        if (Util.hasInternetAccess(CheckinSurveyActivity.this)) {
            if ((surveyUrl != null) && (surveyUrl.trim().length() > 0)) {
                // The URL is trimmed before loading; a null or blank URL leaves an empty page with
                // the spinner hidden.
                mWebView.loadUrl(surveyUrl.trim());
            } else {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            // Without network the page is not loaded, and a crouton notice is shown instead.
            CroutonUtility.showCustomCroutonView(this);
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.setScreenCount(getString(R.string.ga_screen_Surveys));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back moves on to feedback with the same extras as Next, rather than returning to the
        // previous screen.
        startFeedbackActivity(checkinId, isFirstGalberia);
        super.onBackPressed();
    }

    /**
     * jumps to feedback screen
     */
    protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia) {
            // Uses the same extras and flags as the feedback branch of the checkin details screen;
            // CLEAR_TOP together with finish keeps the survey off the back stack.
            Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
            intent.putExtra("EXTRA_Checkin_Id", checkinId);
            intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
            intent.putExtra("EXTRA_Check_Referrals", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }
}
