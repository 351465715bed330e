/*
 * Profile picture view that keeps the bitmap it is given in imageContents and shows the result of
 * Util.getRoundedCornerBitmap, called with an integer resource value. When the inner image view or
 * the bitmap is null, it leaves both unchanged.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.facebook.widget.ProfilePictureView;
import com.galberia.R;
import com.galberia.utilities.Util;

public class CustomFBProfilePictureView extends ProfilePictureView {

	public CustomFBProfilePictureView(Context context) {
		super(context);
	}
	
	public CustomFBProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomFBProfilePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void setImageBitmap(Bitmap bitmap) {
		if(image != null && bitmap != null) {
			imageContents = bitmap;
			image.setImageBitmap(Util.getRoundedCornerBitmap(bitmap, getResources().getInteger(R.integer.ROUND_PIXEL_VALUE)));
		}
	}
}
