// Stand-in for ZXing's Android CaptureActivity (camera: plain stand-in). In place of the camera
// preview it lays, over whatever layout the subclass sets, a panel with the intent's "SCREEN_TAG"
// message (android:id/message), a field for the text the camera would read (android:id/edit) and a
// scan button (android:id/button1). Scanning runs from onResume to onPause (performResumeAction /
// performonPauseAction). A scan passes the text through rectifyCode, then isValidCode; a valid
// code is returned as ZXing's SCAN result (RESULT_OK with "SCAN_RESULT" and "SCAN_RESULT_FORMAT"),
// an invalid one stops scanning until the subclass resumes it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

public class CaptureActivity extends Activity {

    private EditText cameraText;
    private Button scanButton;
    private boolean scanning;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xcc000000);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);

        String screenTag = getIntent().getStringExtra("SCREEN_TAG");
        if (screenTag != null) {
            TextView message = new TextView(this);
            message.setId(android.R.id.message);
            message.setTextColor(0xffffffff);
            message.setText(screenTag);
            panel.addView(message);
        }
        cameraText = new EditText(this);
        cameraText.setId(android.R.id.edit);
        cameraText.setSingleLine(true);
        cameraText.setTextColor(0xffffffff);
        cameraText.setHint("Text in front of the camera");
        cameraText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                scan();
                return true;
            }
        });
        panel.addView(cameraText);
        scanButton = new Button(this);
        scanButton.setId(android.R.id.button1);
        scanButton.setText("Scan");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        panel.addView(scanButton);

        addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setScanning(scanning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        performResumeAction();
    }

    @Override
    protected void onPause() {
        performonPauseAction();
        super.onPause();
    }

    /** Starts reading codes again, with nothing read yet. */
    protected void performResumeAction() {
        if (cameraText != null) {
            cameraText.setText("");
        }
        setScanning(true);
    }

    /** Stops reading codes. */
    protected void performonPauseAction() {
        setScanning(false);
    }

    /** The code as it should be returned; the stand-in keeps it as read. */
    protected String rectifyCode(String code) {
        return code;
    }

    /** Whether a read code may be returned; the stand-in takes any code. */
    protected boolean isValidCode(String code) {
        return true;
    }

    private void setScanning(boolean scanning) {
        this.scanning = scanning;
        if (cameraText != null) {
            cameraText.setEnabled(scanning);
            scanButton.setEnabled(scanning);
        }
    }

    private void scan() {
        String read = cameraText.getText().toString().trim();
        if (!scanning || read.length() == 0) {
            return;
        }
        performonPauseAction();
        String code = rectifyCode(read);
        if (isValidCode(code)) {
            Intent result = new Intent(getIntent().getAction());
            result.putExtra("SCAN_RESULT", code);
            result.putExtra("SCAN_RESULT_FORMAT", formatOf(code).toString());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /** The symbology a code of this shape is printed in: EAN/UPC for 8, 12 or 13 digits, else QR. */
    private static BarcodeFormat formatOf(String code) {
        if (code.matches("\\d+")) {
            switch (code.length()) {
                case 8:
                    return BarcodeFormat.EAN_8;
                case 12:
                    return BarcodeFormat.UPC_A;
                case 13:
                    return BarcodeFormat.EAN_13;
                default:
                    break;
            }
        }
        return BarcodeFormat.QR_CODE;
    }
}
