package com.galberia.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GalberiaBaseBtnView extends ImageView
{
	//Constructor to create a single punch hole button of the card
	public GalberiaBaseBtnView(Context context, float layoutWeight, int btnId, int drawableSrcId, int padding) 
	{
		super(context);
		
		//Create new buttons for card view
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		// Zero width with weight 1 on every button makes the buttons in a row share its width
		// equally.
		layoutParams.weight = 1.0f;	// default
		layoutParams.gravity = Gravity.CENTER_VERTICAL;	// default
		setLayoutParams(layoutParams);
		// The id is the slot index on the card, so ids run 0 to required punches minus one and
		// repeat across cards.
		setId(btnId);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setImageResource(drawableSrcId);
		setBackgroundResource(android.R.color.transparent);
	}
	
}
