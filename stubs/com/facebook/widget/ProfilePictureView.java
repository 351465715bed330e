// Stand-in for the Facebook SDK 3.x ProfilePictureView (sign-in service: plain stand-in). The
// stand-in graph holds no pictures, so every profile, and no profile, shows the same drawn
// silhouette; it is shown through setImageBitmap, which subclasses may override.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ProfilePictureView extends FrameLayout {

    private static final int SILHOUETTE_SIZE = 100;

    protected ImageView image;
    protected Bitmap imageContents;

    public ProfilePictureView(Context context) {
        super(context);
        addImage();
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addImage();
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addImage();
    }

    private void addImage() {
        image = new ImageView(getContext());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProfileId(String profileId) {
        setImageBitmap(silhouette());
    }

    protected void setImageBitmap(Bitmap bitmap) {
        if (image != null && bitmap != null) {
            imageContents = bitmap;
            image.setImageBitmap(bitmap);
        }
    }

    private static Bitmap silhouette() {
        Bitmap bitmap = Bitmap.createBitmap(SILHOUETTE_SIZE, SILHOUETTE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xdd, 0xde, 0xe2));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(SILHOUETTE_SIZE / 2f, SILHOUETTE_SIZE * 0.38f, SILHOUETTE_SIZE * 0.2f, paint);
        canvas.drawCircle(SILHOUETTE_SIZE / 2f, SILHOUETTE_SIZE * 1.05f, SILHOUETTE_SIZE * 0.42f, paint);
        return bitmap;
    }
}
