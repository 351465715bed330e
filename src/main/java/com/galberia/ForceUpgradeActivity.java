package com.galberia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Blocks the app until it is upgraded: it shows the server's version note ("EXTRA_Version_Note")
 * and an Update button that opens the app's store page. There is no way on into the app; Back
 * leaves it. Callers start it for result 2012 and finish when it returns.
 */
public class ForceUpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView note = new TextView(this);
        note.setId(R.id.ForceUpgrade_tv_Note);
        note.setGravity(Gravity.CENTER);
        String versionNote = getIntent().getStringExtra("EXTRA_Version_Note");
        note.setText(versionNote != null ? versionNote : "This version is no longer supported. Please update the app.");
        layout.addView(note);

        Button update = new Button(this);
        update.setId(R.id.ForceUpgrade_btn_Update);
        update.setText("Update");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        layout.addView(update, buttonParams);

        setContentView(layout);
    }

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is
     * installed. The upgrade screen stays, so returning without upgrading leads back here.
     */
    protected void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Back closes this screen and every screen of the app beneath it.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finishAffinity();
    }
}
