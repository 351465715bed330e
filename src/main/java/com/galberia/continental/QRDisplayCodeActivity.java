/*
 * Shows the current user's validator string as a QR image drawn with ZXing, and routes the scan,
 * manual-entry and check-in flows that start from this screen. onCreate encodes the validator into
 * a bitmap 156dp square through encodeAsBitmapWithErrorCorrection. onResume registers
 * mReceiverCheckin and runs checkForPendingCheckins, and onPause unregisters it, so check-in
 * broadcasts are handled only while the screen is in the foreground. Both the scan flow and the
 * manual flow clear the stored transaction id and set BAR_CODE validation before they launch.
 * onActivityResult then stores the returned code on mAppState and opens the animation screen.
 */
package com.galberia.continental;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.QRCodeCreator;
import com.galberia.utilities.Util;

import java.util.EnumMap;
import java.util.Map;

/**
 * Displays the current user's QR code for validation.
 */
public class QRDisplayCodeActivity extends BaseActivity
{

    /**
     * Receives the QR bitmap; it is assigned in onCreate and also written by
     * setQrCodeForTrackingCode.
     */
    private ImageView imageView;

    private String qrcode = "qrcode";

    /**
     * Set as a side effect of checkIfUserAuthorized to the deserialized check-in push model; it
     * may be null when nothing usable was stored.
     */
    protected CheckinDetails mUserCheckinObj;

    TextView button_contact_support;
    boolean isGranted = false;

    @Override
    protected View addBottomBar()
    {
        // Supplies no bottom bar view.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_display_code);

        imageView = (ImageView) findViewById(R.id.imageview_scanner_code);
        button_contact_support = (TextView) findViewById(R.id.button_contact_support);

        /*********ZXING CODE START***********/
        try {
            // Encodes the current user's validator at 156dp per side, converted to pixels. A null
            // validator gives a null bitmap, which leaves the image view empty, and any exception
            // (for example a missing current user) is caught so the screen still opens.
            Bitmap bitmap = encodeAsBitmapWithErrorCorrection(
                    GalberiaApplication.getAppliation().getCurrentUser().getQrcodeValidator(), BarcodeFormat.QR_CODE,
                    Util.convertDpToPixel(156, this), Util.convertDpToPixel(156, this));

            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*********ZXING CODE END***********/

        button_contact_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startEmailActivity(QRDisplayCodeActivity.this);
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        /**
         * If Internet connection is not present, show the crouton
         */
        if (!Util.hasInternetAccess(this)) {
            CroutonUtility.showCustomCroutonView(this);
        }

        try
        {
            // Pairs with the unregister in onPause; a failed registration is only logged.
            registerReceiver(mReceiverCheckin, new IntentFilter(Constants.RECEIVER_CHECKIN_INTENT_FILTER));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs after registration so that a push recorded in shared preferences before the
        // receiver existed is still acted on.
        checkForPendingCheckins();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // registration in onResume failed, so the call is wrapped.
            unregisterReceiver(mReceiverCheckin);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected BroadcastReceiver mReceiverCheckin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Every check-in broadcast reruns the same check that onResume performs.
            checkForPendingCheckins();
        }
    };

    protected void checkForPendingCheckins()
    {
        try
        {
            // Acts only when the pos_checkin_enabled resource is true and a user is logged in. The
            // push flag defaults to false when absent and is not cleared here, so each resume or
            // broadcast can open transaction details again while it stays true.
            if (getResources().getBoolean(R.bool.pos_checkin_enabled) && GalberiaApplication.getAppliation().getCurrentUser() != null)
            {
                DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(QRDisplayCodeActivity.this);
                if (mDeviceResourceHandler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED, false))
                {
                    boolean isUserAuthorized = checkIfUserAuthorized(mDeviceResourceHandler);
                    if (isUserAuthorized)
                    {
                        Intent intent = new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS));
                        startActivity(intent);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the stored check-in model's user id equals the current user's id, or else
     * when the stored SHARED_PREF_USER_ID equals it. For example, with a model for user A, current
     * user B and stored id B, the fallback returns true. A null current user or user id throws,
     * and checkForPendingCheckins catches that.
     */
    protected boolean checkIfUserAuthorized(DeviceResourceHandler mDeviceResourceHandler)
    {
        // Deserialize and get response object
        mUserCheckinObj = (CheckinDetails) Serializer.deserialize(mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL));

        if (mUserCheckinObj != null && (GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(mUserCheckinObj.getUserId())))
        {
            return true;
        }
        else
        {
            String currentUserId = mDeviceResourceHandler.getDataFromSharedPref(Constants.SHARED_PREF_USER_ID);
            if (GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(currentUserId))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Renders the validator a second way: it builds a ZXing encode intent with the text as data
     * and lets QRCodeCreator produce the bitmap for the image view.
     */
    private void setQrCodeForTrackingCode()
    {
        Intent intentScan = new Intent("com.google.zxing.client.android.ENCODE");
        intentScan.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        intentScan.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intentScan.putExtra("ENCODE_DATA", GalberiaApplication.getAppliation().getCurrentUser().getQrcodeValidator());
        intentScan.putExtra("ENCODE_FORMAT", "QR_CODE");
        intentScan.putExtra("ENCODE_SHOW_CONTENTS", false);
        intentScan.setClassName(this, "com.google.zxing.client.android.encode.EncodeActivity");

        QRCodeCreator qrCodeCreator = new QRCodeCreator(this, intentScan);
        imageView.setImageBitmap(qrCodeCreator.getQrCode());
    }

    /**
     * Dispatches clicks by view id; an unmatched id does nothing.
     */
    public void onclick_handler(View v)
    {
        if (v.getId() == R.id.button_scanner)
        {
            startScan();
        }
        else if (v.getId() == R.id.textview_help)
        {
            Util.startEmailActivity(QRDisplayCodeActivity.this);
        }
        else if (v.getId() == R.id.button_manual_barcode)
        {
            // Mirrors startScan: it clears any stored transaction id and sets BAR_CODE validation,
            // then launches manual entry with EXTRA_Intent_From_Zxing set to true.
            DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(this);
            mDeviceResourceHandler.clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
            // Set validation type
            GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
            Intent intentManual = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
            intentManual.putExtra("EXTRA_Intent_From_Zxing", true);
            startActivityForResult(intentManual, Constants.SCAN_REQUEST_MANUAL_CODE);

        }
        else if (v.getId() == R.id.textview_back)
        {
            finish();
        }
    }

    /**
     * Start scan
     */
    protected void startScan()
    {
        // Clears any transaction id left from an earlier flow before a new scan starts.
        DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(this);
        mDeviceResourceHandler.clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
        // Set validation type
        GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);


        Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
        intentScan.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        // The explicit class name keeps the SCAN action inside the app's own capture activity
        // instead of letting it resolve to another installed app.
        intentScan.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
        startActivityForResult(intentScan, Constants.SCAN_REQUEST_CODE);
    }

    /**
     * Handle response
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        // Each request code handles its own result. Non-OK results for scan, manual entry and
        // login are ignored, and unknown codes go to the base class.
        switch (requestCode)
        {

            case Constants.SCAN_REQUEST_CODE:
                // Handle successful scan
                if (resultCode == RESULT_OK)
                {
                    // Results that came from the location list go back to Home, which takes them
                    // as request 7006. The scanned code is not used in that case.
                    if (intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false))
                    {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        // The scanned text is stored on mAppState with BAR_CODE validation before
                        // the animation screen starts.
                        String contents = intent.getStringExtra("SCAN_RESULT");
                        mAppState.setValidationType(Card.ValidationType.BAR_CODE);
                        mAppState.setBarCode(contents);
                        startGalberiaAnimationActivity();
                    }
                }
                break;
            case Constants.SCAN_REQUEST_MANUAL_CODE:
                // Handle successful manual entry
                if (resultCode == RESULT_OK)
                {
                    if (intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false))
                    {
                        // Unlike the scan case, which finishes this activity, a manual result from
                        // the location list is forwarded to the base handler under the
                        // location-based request code.
                        super.onActivityResult(Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA, resultCode, intent);
                    }
                    else
                    {
                        String contents = intent.getStringExtra("SCAN_RESULT");
                        mAppState.setValidationType(Card.ValidationType.BAR_CODE);
                        mAppState.setBarCode(contents);
                        startGalberiaAnimationActivity();
                    }
                }
                break;
            case Constants.LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    // After a successful login, the scan is started again.
                    startScan();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Start punch animation
     */
    protected void startGalberiaAnimationActivity()
    {

        Intent intentGalberiaLocation = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
        // "manual" is false for both scanned and manually entered codes.
        intentGalberiaLocation.putExtra("manual", false);
        startActivity(intentGalberiaLocation);
    }

    /**
     * Returns true if multiple checkins are allowed, no previous checkin is cached,
     * or the visit period has passed since the last checkin.
     */
    @Override
    protected boolean checkForMultiplePunchhes()
    {
        // A negative cached time means no check-in is stored. The visit period is compared with a
        // millisecond difference; for example, a last check-in 1,800,000 ms ago with a period of
        // 3,600,000 returns false unless multiple check-ins are allowed.
        long timeLastCheckin = CacheOnApp.getInstance().fetchCheckinTime();
        if (GalberiaApplication.getAppliation().getCurrentUser().isAllowMultiple() || timeLastCheckin < 0
                || ((System.currentTimeMillis() - timeLastCheckin) > (GalberiaApplication.getAppliation().getCurrentCard().getVisitPeriod())))
        {
            return true;
        }
        return false;
    }

    @Override
    protected boolean finishOnAuthFail()
    {
        // Tells the base class to finish this screen when authentication fails.
        return true;
    }


    private Bitmap encodeAsBitmapWithErrorCorrection(String contents, BarcodeFormat format, int img_width,
                                                     int img_height) throws WriterException {
        String contentsToEncode = contents;
        // With no contents, returns null without calling the writer.
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, null);
        // Level M lets a scanner recover roughly 15% damaged codewords.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // An IllegalArgumentException from the writer becomes a null bitmap, while a
            // WriterException propagates to onCreate's catch.
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row-major at index y*width+x, so with a width of 400 the module at
        // (5,2) lands at 805. Set modules are black and unset ones white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride equal to the width copies the whole array into the bitmap in one call.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
