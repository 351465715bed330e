/*
 * Shows the result of a redemption: its redemption code, a QR image of the tracking code, a
 * message, and a countdown to expiry. The RedeemInfo comes from the intent when the page is opened
 * from the redemption list, and otherwise from the current user, where the redeem animation page
 * stores it. The remaining time comes from the base page's findTimeDifferenceFromExpiryDate and
 * drives a CountDownTimer that updates the hour, minute, second and, if the layout has them, day
 * views every second. The Done button closes the page.
 */
package com.galberia.continental;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaRedeemPostAnimationPage;
import com.galberia.models.RedeemInfo;
import com.galberia.services.Dialogs;
import com.galberia.utilities.QRCodeCreator;

public class CustomGalberiaRedeemPostAnimationPage extends GalberiaRedeemPostAnimationPage
{
	protected ImageView RedemptionScreen_iv_QrCode;
	LinearLayout timeLayout;
	private Button	Redeem_done;
	@Override
	protected void performDefaultAction()
	{
		setContentView(R.layout.activity_redeem_postanimation);
		// Passing 0 for both animations turns off the transition, so the page replaces the
		// animation screen without a visible change.
		overridePendingTransition(0, 0);
		mDialog	= new Dialogs(this);
		timeLayout	=	(LinearLayout)findViewById(R.id.timeLayout);
		imageLoader	=	ImageLoader.getInstance();
		Redeem_done =(Button)findViewById(R.id.Redeem_done);
		Redeem_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {finish();
			}
		});
		RedemptionScreen_iv_QrCode	=	(ImageView)findViewById(R.id.RedemptionScreen_iv_RedeemImage_qrcode);
		tvCounterMin				=	(TextView)findViewById(R.id.RedemptionScreen_tv_TimerMins);
		tvCounterSec				=	(TextView)findViewById(R.id.RedemptionScreen_tv_TimerSec);
		tvCounterHrs				=	(TextView)findViewById(R.id.RedemptionScreen_tv_TimerHours);
		// Chooses where the redemption data comes from: the serialized extra when the list flag is
		// true, otherwise the current user's stored RedeemInfo.
		if (getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false))
			mRedeemInfo	=	(RedeemInfo)getIntent().getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo));
		else
			mRedeemInfo	=	GalberiaApplication.getAppliation().getCurrentUser().getRedeemInfo();

		timeRemainingMilis			=	findTimeDifferenceFromExpiryDate();
		setExpiryDateOnScreen();
		if (mRedeemInfo != null)
		{
			setRedemptionCode();
			setQrCodeForTrackingCode();
			// An exception while setting the message is printed and ignored, so the rest of the
			// page still loads. An empty or null message falls back to PostRedeem_RedemptionTxt.
			try{
				TextView redemptionText	=	(TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
				if(mRedeemInfo.getRedemptionMsg() != null && mRedeemInfo.getRedemptionMsg().length() > 0){
					redemptionText.setText(mRedeemInfo.getRedemptionMsg());
				}else {
					redemptionText.setText(getResources().getString(R.string.PostRedeem_RedemptionTxt));
				}

			}catch (Exception e){
				e.printStackTrace();
			}

		}
		// Ticks every 1000 ms, starting from the remaining milliseconds worked out above.
		timer = new CountDownTimer(timeRemainingMilis, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Layouts that have day views get days split out with hours wrapped at 24. For
				// 90061000 ms: 90061 s, 1501 min, 25 h, 1 day, so the page shows 01 day, 1 h, 1
				// min, 1 s.
				if(findViewById(R.id.RedemptionScreen_tv_days) != null && findViewById(R.id.dateTimeLabelDays) != null){
					long seconds 		=	millisUntilFinished / 1000;
					long minutes		=	seconds / 60;
					long hours			=	minutes / 60;
					long days			=	hours / 24;
					tvDays				=	(TextView) findViewById(R.id.RedemptionScreen_tv_days);
					tvdateTimeLabelDays			 =	(TextView) findViewById(R.id.dateTimeLabelDays);
					tvCounterHrs.setText(String.valueOf(hours % 24));
					tvCounterSec.setText(String.valueOf((seconds % 60)));
					tvCounterMin.setText(String.valueOf((minutes % 60)));
					if(days>0){
						tvDays.setVisibility(View.VISIBLE);
						tvdateTimeLabelDays.setVisibility(View.VISIBLE);
						// Both branches zero-pad one-digit counts (5 becomes "05"); they differ
						// only in choosing the singular label for exactly one day.
						if(String.valueOf(days).equals("1"))
						{
							String stringNumberOfDays	=	String.valueOf(days).length() == 1? "0" +String.valueOf(days) : String.valueOf(days);
							tvDays.setText(stringNumberOfDays);
							tvdateTimeLabelDays.setText(getString(R.string.str_day));
						}else{
							String stringNumberOfDays	=	String.valueOf(days).length() == 1? "0" +String.valueOf(days) : String.valueOf(days);
							tvDays.setText(stringNumberOfDays);
							tvdateTimeLabelDays.setText(getString(R.string.str_days));
						}
					}else{
						tvDays.setVisibility(View.GONE);
						tvdateTimeLabelDays.setVisibility(View.GONE);
					}
				}else {
					// Without day views, hours are not wrapped: 90061000 ms shows 25 h, 1 min, 1
					// s.
					tvCounterHrs.setText(String.valueOf(millisUntilFinished / (60 * 60 * 1000)));
					tvCounterMin.setText(String.valueOf(millisUntilFinished / (60 * 1000) % 60));
					tvCounterSec.setText(String.valueOf(millisUntilFinished / 1000 % 60));
				}



			}
			// Nothing runs at expiry, so the last tick's values stay on screen.
			@Override
			public void onFinish() {}
		}.start();
	}
	/**
	 * sets the Tracking code as qr code
	 */
	private void setQrCodeForTrackingCode()
	{
		// The intent is not started. It carries zxing encode settings (text data, QR format,
		// contents hidden) that QRCodeCreator reads to produce the bitmap shown in the QR view.
		Intent intentScan	=	new Intent("com.google.zxing.client.android.ENCODE");
		intentScan.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg)); //This tag is used to show the message for On_Screen
		intentScan.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intentScan.putExtra("ENCODE_DATA", mRedeemInfo.getTrackingCode());
		intentScan.putExtra("ENCODE_FORMAT", "QR_CODE");
		intentScan.putExtra("ENCODE_SHOW_CONTENTS", false);
		intentScan.setClassName( this,  "com.google.zxing.client.android.encode.EncodeActivity");
		QRCodeCreator qrCodeCreator	=	new QRCodeCreator(this,intentScan);
		RedemptionScreen_iv_QrCode.setImageBitmap(qrCodeCreator.getQrCode());
	}
}
