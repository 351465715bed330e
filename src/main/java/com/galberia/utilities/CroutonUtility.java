package com.galberia.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;

import com.galberia.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Static wrappers around the Crouton library. Every method needs a live Activity, because croutons
 * attach to that activity's window.
 */
public class CroutonUtility {
	
	/**
	 * Clear crouton for current activity from memory
	 * @param activity
	 */
	public static void clearCroutonsForActivity(Activity activity){
    	Crouton.clearCroutonsForActivity(activity);
	}
	
	/**
	 * Cancel all croutons displayed or buffered from memory
	 */
	public static void cancelAllCroutons(){
		
		Crouton.cancelAllCroutons();
	}

	/**
	 * Show crouton with the given style
	 * @param activity
	 * @param style
	 * @param msg
	 */
	public static void showCroutonToast(Activity activity, Style style, String msg) {
		
		Crouton.showText(activity, msg, style);
	}
	
	/**
	 * Crouton with infinite time, hidden on click
	 * @param activity
	 * @param style
	 * @param msg
	 */
	public static void showCroutonInfinite(Activity activity, Style style, String msg) {
		// An infinite crouton stays until it is hidden or cleared, so the click listener is the
		// only way this method gives to dismiss it.
		final Crouton crouton = Crouton.makeText(activity, msg, style)
				.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE)
			.build());
		
		crouton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Crouton.hide(crouton);
            }
        });
		
		crouton.show();
	}
	
	/**
	 * Show crouton utility as personalised component
	 * @param activity
	 * @param msg
	 * @param time
	 * @param position
	 */
	public static void showCustomCrouton(Activity activity, String msg, int time, int position) {
		
		// The height comes from a dimension resource in pixels. The time argument is used as the
		// crouton duration and the position argument as its gravity.
		int dimention = (int) activity.getResources().getDimensionPixelOffset(R.dimen.crouton_height);
		Style style = new Style.Builder()
		.setBackgroundColor(activity.getResources().getColor(R.color.crouton_color_background))
		.setGravity(position)
		.setTextColor(activity.getResources().getColor(R.color.crouton_color_text))
		.setHeight(dimention)
		.build();
		
		final Crouton crouton = Crouton.makeText(activity, msg, style)
				.setConfiguration(new Configuration.Builder().setDuration(time).build());
		
		crouton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Crouton.hide(crouton);
            }
        });
		
		crouton.show();
	}

	/**
	 * Crouton view shown until close is pressed or five seconds have passed
	 * @param activity
	 */
	public static void showCustomCroutonView(final Context activity) {
		// Cancels queued and visible croutons first, so this view shows at once instead of waiting
		// behind them.
		CroutonUtility.cancelAllCroutons();
		
		// The context must be an Activity, or this cast throws ClassCastException.
		View customView = ((Activity) activity).getLayoutInflater().inflate(R.layout.view_crouton, null);

		Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
		.setDuration(Configuration.DURATION_INFINITE).build();
		
		// Crouton is final so the close listener can capture and hide this instance.
		final Crouton crouton = Crouton.make((Activity) activity, customView, 0, CONFIGURATION_INFINITE);

		customView.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Crouton.hide(crouton);
			}
		});

		crouton.show();
		
		// Starts a five-second timer, so the view goes away even if close is never pressed.
		hideCroutonView(crouton);
	}
	
	/**
	 * Hide crouton view after 5 seconds.
	 * @param crouton
	 */
	public static void hideCroutonView(final Crouton crouton){
		// remove crouton after five seconds
		new CountDownTimer(5000, 5000){
			@Override
			public void onTick(long millisUntilFinished) {
	
			}
	
			@Override
			public void onFinish() {
				Crouton.hide(crouton);
			}
		}.start();
	}
	
}
