/*
 * Shows a redemption's tracking code, message, background image, expiry date and a live countdown
 * to expiry, and lets the user cancel the redemption through a network request.
 * performDefaultAction, run once from onCreate, takes the RedeemInfo either from the launching
 * intent or from the current user. It then derives the remaining time and the expiry label from
 * the expiringOn string, trying two configured date patterns in a configured time zone. A
 * CountDownTimer started there writes the hour, minute, second and day views each second; it is
 * cancelled on back press and in onDestroy. Cancelling posts a CancelRedemptionRequest on the
 * shared Volley queue and closes the screen on success, or shows the first error message in a
 * dialog whose OK also closes it.
 */
package com.galberia.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CancelRedemptionRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Several SimpleDateFormat instances below take their patterns from string resources and use the
 * default locale; the annotation silences the lint warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class GalberiaRedeemPostAnimationPage extends BaseActivity{

    /**
     * Milliseconds from now until the parsed expiry instant, set once in performDefaultAction and
     * used as the countdown length. It is 0 when neither date pattern parses, and negative once
     * expiry has passed.
     */
    protected long timeRemainingMilis;
    protected ImageView imgVarification;
    protected ImageLoader imageLoader ;

    protected ProgressBar mProgressBar = null;
    /**
     * tvDays and tvdateTimeLabelDays are looked up on each tick, and only when both views exist in
     * the layout; the other three are bound once in performDefaultAction.
     */
    protected TextView tvCounterHrs,tvCounterMin,tvCounterSec,tvDays,tvdateTimeLabelDays;
    protected CountDownTimer timer;
    /**
     * Used by showInfoDialog; the cancel confirmation builds its own Dialogs instance instead.
     */
    protected Dialogs mDialog;
    /**
     * Either deserialized from the intent or taken from the current user; when null, the code,
     * message and image steps are skipped.
     */
    protected RedeemInfo mRedeemInfo;

    @Override
    protected View addBottomBar() {
        return null;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this runs ahead of
        // performDefaultAction, which calls setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only warns about missing connectivity; the screen is still built from local data
        // afterwards.
        performNoConnectionAction();
        performDefaultAction();
    }

    protected void performNoConnectionAction() {
        if (!Util.hasInternetAccess(GalberiaRedeemPostAnimationPage.this)) {
            CroutonUtility.showCustomCroutonView(GalberiaRedeemPostAnimationPage.this);
        }
    }

    protected void performDefaultAction() {
        setContentView(R.layout.activity_redeem_postanimation);
        // Zero animation resources turn off the transition into this screen.
        overridePendingTransition(0, 0);
        mDialog = new Dialogs(this);
        imgVarification = (ImageView) findViewById(R.id.RedemptionScreen_iv_RedeemImage);
        imageLoader = ImageLoader.getInstance();
        tvCounterMin=(TextView) findViewById(R.id.RedemptionScreen_tv_TimerMins);
        tvCounterSec=(TextView) findViewById(R.id.RedemptionScreen_tv_TimerSec);
        tvCounterHrs=(TextView) findViewById(R.id.RedemptionScreen_tv_TimerHours);
               
        // Get object from previous activity, if needed
        if(getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList),false)==true){
            mRedeemInfo = (RedeemInfo) getIntent().getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo));
        }else{
            mRedeemInfo = GalberiaApplication.getAppliation().getCurrentUser().getRedeemInfo();
        }

        //set Expiry date on screen
        timeRemainingMilis = findTimeDifferenceFromExpiryDate();
        // Runs even when mRedeemInfo is null; that failure is caught and today's date from getDate
        // is shown instead.
        setExpiryDateOnScreen();

        if(mRedeemInfo != null){
            //Set tracking code on screen
            setRedemptionCode();
            //set bg image
            String imgUrl = mRedeemInfo.getRedemptionBgOriginalUrl();
            if (imgUrl != null) {
                imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imgUrl, imgVarification);
            }

            //set redemption message
            try{
                TextView redemptionText = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
                // Falls back to the default string resource when the message is null or empty.
                if(mRedeemInfo.getRedemptionMsg() != null && mRedeemInfo.getRedemptionMsg().length() > 0){
                    redemptionText.setText(mRedeemInfo.getRedemptionMsg());
                }else{
                    redemptionText.setText(getResources().getString(R.string.PostRedeem_RedemptionTxt));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Ticks every 1000 ms for timeRemainingMilis. CountDownTimer finishes at once when given 0
        // or less, so an expired or unparsable date leaves the counters at their layout text.
        timer = new CountDownTimer(timeRemainingMilis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Layouts with both day views get a separate days field and hours wrapped at 24.
                // Example: 93,784,000 ms gives seconds 93784, minutes 1563, hours 26, days 1, so
                // this branch shows 01 day, 2 h, 3 min, 4 s.
                if(findViewById(R.id.RedemptionScreen_tv_days) != null && findViewById(R.id.dateTimeLabelDays) != null){
                    long millis = millisUntilFinished;
                    long seconds = millis / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    long days = hours / 24;

                    tvDays = (TextView) findViewById(R.id.RedemptionScreen_tv_days);
                    tvdateTimeLabelDays =(TextView)findViewById(R.id.dateTimeLabelDays);

                    tvCounterHrs.setText(String.valueOf(hours % 24));
                    tvCounterSec.setText(String.valueOf(seconds % 60));
                    tvCounterMin.setText(String.valueOf(minutes % 60));

                    if(days > 0){
                        tvDays.setVisibility(View.VISIBLE);
                        tvdateTimeLabelDays.setVisibility(View.VISIBLE);
                        // Only a single day takes the singular label; both branches pad one-digit
                        // counts with a leading zero, so 5 becomes "05" while 12 stays "12".
                        if(String.valueOf(days).equals("1")){
                            tvDays.setText((String.valueOf(days).length()==1? ("0"+String.valueOf(days)) : (String.valueOf(days))));
                            tvdateTimeLabelDays.setText(getString(R.string.str_day));
                        }else{
                            tvDays.setText((String.valueOf(days).length()==1? ("0"+String.valueOf(days)) : (String.valueOf(days))));
                            tvdateTimeLabelDays.setText(getString(R.string.str_days));
                        }
                    }else{
                        tvDays.setVisibility(View.GONE);
                        tvdateTimeLabelDays.setVisibility(View.GONE);
                    }
                }else{
                    // Without the day views, hours carry the full days: the same 93,784,000 ms
                    // shows 26 hours, 3 minutes, 4 seconds.
                    tvCounterHrs.setText(String.valueOf(millisUntilFinished / (1000 * 60 * 60))); //divide by number of milliseconds in an hour
                    tvCounterMin.setText(String.valueOf((millisUntilFinished / (1000 * 60)) % 60)); //divide by number of milliseconds in a minute but limit to < 60 minutes by using mod
                    tvCounterSec.setText(String.valueOf((millisUntilFinished / 1000) % 60)); //divide by number of milliseconds in a second but limit to < 60 seconds by using mod
                }
            }

            // Nothing happens at zero; the counters keep the values from the last tick.
            public void onFinish() {
            }
        }.start();

        //set cancel redemption button
        setRedemptionButton();
    }

    protected void setRedemptionButton() {
        // The cancel button keeps its layout visibility and gets no listener unless this boolean
        // resource is true.
        if(getResources().getBoolean(R.bool.enableRedemptionCancellation) == true){
            Button btnCancelCode = (Button) findViewById(R.id.RedemptionScreen_btn_CancelCode);
            btnCancelCode.setVisibility(View.VISIBLE);
            btnCancelCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent only after the user confirms with OK; the cancel choice
                    // just closes the dialog.
                    new Dialogs(GalberiaRedeemPostAnimationPage.this).showDialog(getString(R.string.str_cancel_redemption_title), getString(R.string.str_cancel_redemption_msg), true, getString(android.R.string.ok), getString(android.R.string.cancel), new Dialogs.DialogListner() {
                        @Override
                        public void onOkListner(String inputValue) {
                            cancelRedemptionCode();
                        }
                        @Override
                        public void onCancelListner() {
                        }
                    });
                }
            });
        }
    }

    protected void cancelRedemptionCode() {
        // The non-cancelable progress dialog stays up until one of the Volley listeners dismisses
        // it.
        showProgressDialog("", getString(R.string.str_updating), false);
        try {
            Response.Listener<String> onSuccess = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Marks the application's check-in data as stale before closing, as the back
                    // key path also does.
                    GalberiaApplication.getAppliation().setCheckinDirty(true);
                    dismissProgressDialog();
                    finish();
                }

            };
            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    String responseBody = null;
                    try {
                        // The raw error body is decoded as UTF-8; with no network response the
                        // exception is caught and responseBody stays null.
                        responseBody = new String(error.networkResponse.data, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (responseBody == null) {
                        // Errors without a readable body get their text from VolleyErrorHelper
                        // instead.
                        responseBody = VolleyErrorHelper.getMessage(error, GalberiaRedeemPostAnimationPage.this);
                    }
                    // The dialog's OK finishes this activity, so a failed cancel also leaves the
                    // screen.
                    showInfoDialog("Error", getErrorMsg(responseBody));
                }
            };
            RequestQueue queue = MyVolley.getRequestQueue();
            // The request is built from the id of mRedeemInfo; any exception while building or
            // queueing it is only printed.
            CancelRedemptionRequest request = new CancelRedemptionRequest(GalberiaRedeemPostAnimationPage.this, mRedeemInfo.getId(), onSuccess, onError);
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setRedemptionCode(){
        ((TextView)findViewById(R.id.RedemptionScreen_tv_RedemptionCode)).setText(mRedeemInfo.getTrackingCode()); 
    }

    @SuppressWarnings("unused")
	protected void setCurrentDateOnScreen(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());        
        // Adds getExpiryTime()/60 whole hours to now; integer division drops the remainder, so 150
        // adds 2 hours.
        cal.add(Calendar.HOUR_OF_DAY, mRedeemInfo.getExpiryTime()/60);

        try{
            // If the pattern or lookup fails, the catch shows getDate's month/day/year string
            // instead.
            SimpleDateFormat onlyDate = new SimpleDateFormat(getString(R.string.date_postRedemptionFormat));
            ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(onlyDate.format(cal.getTime()));

        }
        catch(Exception e){
            e.printStackTrace();
            ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(getDate());
        }
    }

    protected void setExpiryDateOnScreen(){

        try{
            // Input is read in the configured zone and written out in the device's default zone,
            // so the label shows expiry in local time.
            TimeZone tz = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
            SimpleDateFormat formatInput = new SimpleDateFormat(getString(R.string.dateFormat1));
            formatInput.setTimeZone(tz);

            SimpleDateFormat formatdate = new SimpleDateFormat(getString(R.string.date_postRedemptionFormat));
            formatdate.setTimeZone(TimeZone.getDefault());            
            try{
                // dateFormat1 is tried first; if it fails for any reason, dateFormat2 is tried on
                // the same string.
                java.util.Date date = formatInput.parse(mRedeemInfo.getExpiringOn());
                ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(formatdate.format(date));
            }
            catch (Exception e)
            {
                try{
                    SimpleDateFormat formatInput1 = new SimpleDateFormat(getString(R.string.dateFormat2));
                    formatInput1.setTimeZone(tz);
                    java.util.Date date = formatInput1.parse(mRedeemInfo.getExpiringOn());
                    ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(formatdate.format(date));
                }
                catch (ParseException e1) {
                    e1.printStackTrace();
                    ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(getDate());
                }
                e.printStackTrace();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            ((TextView)findViewById(R.id.RedemptionScreen_tv_Date)).setText(getDate());
        }

    }

    /**
     * Builds today's date as month/day/year: a two-digit month from the US-locale pattern, the day
     * padded with a zero (7 becomes "07") and the year as is.
     */
    protected String getDate() {

        SimpleDateFormat ConvertMonth = new SimpleDateFormat("MM", Locale.US);
        
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        String strDate = String.format("%02d", date).toString();
        String strMonth = ConvertMonth.format(Calendar.getInstance().getTime());
        // "%02d" pads only values below 10, so a four-digit year passes through unchanged.
        String strYear = String.format("%02d", year).toString();

        String dateString = strMonth + "/" + strDate + "/" + strYear;

        return dateString;
    }

    protected void setCheckinDirty(){
        GalberiaApplication.getAppliation().setCheckinDirty(true);
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /**
     * Returns expiry minus now in milliseconds, using the same two-pattern parse as
     * setExpiryDateOnScreen; stays 0 if both attempts fail.
     */
    protected long findTimeDifferenceFromExpiryDate(){
        long ltimeRemainingMilis=0;
        TimeZone tz = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
        SimpleDateFormat formatInput = new SimpleDateFormat(getString(R.string.dateFormat1));
        formatInput.setTimeZone(tz);

        SimpleDateFormat formatdate = new SimpleDateFormat(getString(R.string.date_postRedemptionTimerFormat));
        formatdate.setTimeZone(TimeZone.getDefault());            
        try{
            java.util.Date date = formatInput.parse(mRedeemInfo.getExpiringOn());
            java.util.Date dateTemp = Calendar.getInstance().getTime();
            ltimeRemainingMilis = date.getTime() - dateTemp.getTime();
        }
        catch (Exception e)
        {
            try{
                SimpleDateFormat formatInput1 = new SimpleDateFormat(getString(R.string.dateFormat2));
                formatInput1.setTimeZone(tz);
                java.util.Date date = formatInput1.parse(mRedeemInfo.getExpiringOn());
                java.util.Date dateTemp = Calendar.getInstance().getTime();    
                ltimeRemainingMilis = date.getTime() - dateTemp.getTime();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return ltimeRemainingMilis;
    }

    /**
     * Same scheme measured from getCreatedAt plus getExpiryTime()/60 whole hours: with a creation
     * one hour ago and an expiry time of 180, 3 hours are added, leaving about 2 hours.
     */
    protected long findTimeDifferenceFromCreationDate(){
        long ltimeRemainingMilis=0;
        TimeZone tz = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
        SimpleDateFormat formatInput = new SimpleDateFormat(getString(R.string.dateFormat1));
        formatInput.setTimeZone(tz);

        SimpleDateFormat formatdate = new SimpleDateFormat(getString(R.string.date_postRedemptionTimerFormat));
        formatdate.setTimeZone(TimeZone.getDefault());            
        try{
            java.util.Date date = formatInput.parse(mRedeemInfo.getCreatedAt());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.HOUR_OF_DAY, mRedeemInfo.getExpiryTime()/60);
            java.util.Date dateTemp = Calendar.getInstance().getTime();
            ltimeRemainingMilis = cal.getTimeInMillis() - dateTemp.getTime();
        }
        catch (Exception e)
        {
            try{
                SimpleDateFormat formatInput1 = new SimpleDateFormat(getString(R.string.dateFormat2));
                formatInput1.setTimeZone(tz);
                java.util.Date date = formatInput1.parse(mRedeemInfo.getCreatedAt());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.HOUR_OF_DAY, mRedeemInfo.getExpiryTime()/60);
                java.util.Date dateTemp = Calendar.getInstance().getTime();    
                ltimeRemainingMilis = cal.getTimeInMillis() - dateTemp.getTime();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return ltimeRemainingMilis;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the back key has a case; it stops the timer and marks check-in data dirty, and
        // every key, back included, then goes to the base handler.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            setCheckinDirty();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getErrorMsg(String msg){

        try {
            JSONArray errorArr = new JSONArray(msg);
            if (errorArr != null && errorArr.length() > 0) {
                msg = errorArr.get(0).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    @Override
    protected void showInfoDialog(String title, String messsage){
        mDialog.showDialog(title, messsage,false, new Dialogs.DialogListner() {

            @Override
            public void onOkListner(String inputValue) {
                // OK closes the screen after any info dialog, including the cancel-error dialog.
                finish();
            }

            @Override
            public void onCancelListner() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is also cancelled here for exits that skip the back key path, so no tick
        // writes to views after destruction.
        CroutonUtility.clearCroutonsForActivity(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        /* Analytic GA codes */
        Analytic.setScreenCount(getString(R.string.ga_GalberiaRedeemPostAnimationPage));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }
}
