/*
 * Profile picture view that displays a rounded-corner copy of each loaded bitmap, stretched with
 * FIT_XY, while keeping the unrounded bitmap in imageContents.
 */
package com.galberia.continental.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galberia.continental.R;
import com.galberia.utilities.Util;
import com.galberia.views.CustomFBProfilePictureView;

public class CustomProfilePictureView extends CustomFBProfilePictureView {
	public CustomProfilePictureView(Context context) {
        super(context);
    }
	public CustomProfilePictureView(Context context, AttributeSet attr){
        super(context, attr);
    }

    public CustomProfilePictureView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void setImageBitmap(Bitmap bitmap) {
        // Does nothing when the inner image view or the bitmap is null, so the previous picture
        // stays; the corner radius comes from the ROUND_PIXEL_VALUE integer resource.
        if (image != null && bitmap != null) {
            imageContents = bitmap;
            image.setAdjustViewBounds(true);

            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(Util.getRoundedCornerBitmap(bitmap, getResources().getInteger(R.integer.ROUND_PIXEL_VALUE)));
        }
    }

}
