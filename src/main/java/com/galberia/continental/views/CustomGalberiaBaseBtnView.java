/*
 * Round image button that, after the superclass constructor runs, replaces any layout params with
 * wrap-content ones carrying 10-pixel margins on every side and vertical centring, then sets the
 * given id, shows muted_src fitted to the centre and uses circle_btn as its background.
 */
package com.galberia.continental.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberia.continental.R;
import com.galberia.views.GalberiaBaseBtnView;

public class CustomGalberiaBaseBtnView extends GalberiaBaseBtnView {

	public CustomGalberiaBaseBtnView(Context context, float weight, int id, int muted_src, int margin) {
		super(context, weight, id, muted_src, margin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
		lp.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(lp);
		setId(id);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setImageResource(muted_src);
		setBackgroundResource(R.drawable.circle_btn);
	}
	

}
