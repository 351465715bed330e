package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.R;

/*
 * Shows a single image, with a progress bar while the image is loading.
*/
public class CustomImageView extends RelativeLayout {
	private Context mContext                       = null;

	protected LayoutInflater mInflater             = null;
	protected View           mView                 = null;
	protected ProgressBar    mProgressBar          = null;
	protected ImageView      mImageView            = null;
	protected ImageLoader    imageLoader;
	protected String         mUrl                  = null;
	protected Bitmap         mBitmap               = null;
	protected int            mDefaultDrawableId    = -1;

	public CustomImageView(Context context) {
		super(context);	
		init(context);
	}
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context){
		this.mContext    = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmap = null;
		imageLoader = ImageLoader.getInstance();
		
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// mView is this view itself.
		mView          = mInflater.inflate(R.layout.view_image_view, this);
		mProgressBar   = (ProgressBar) mView.findViewById(R.id.progress_image);
		mImageView     = (ImageView) mView.findViewById(R.id.imgArtWork);
		
		// Shows a spinner because no progress amount is reported.
		mProgressBar.setIndeterminate(true);
		
		mDefaultDrawableId = R.drawable.shape_bg_gray;
	}
	
	/*
	 * Used to hide the ProgressBar
	 */
	protected void hideProgressBar() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}

	/*
	 * Used to show the ProgressBar
	 */
	protected void showProgressBar() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
	}

	/*
	 * Used to reset image view, so that old data should not be shown in image view
	 */
	protected void resetToDefault() {
		// Clears the drawable so a reused view does not show the previous image while the new one
		// loads.
		mImageView.setImageDrawable(null);
	}

	/*
	 * Used to bind this view with the image url   
	 */
	protected void bindImage(String url) {
		mUrl = url;
		// Every outcome (failed, complete or cancelled) hides the spinner. After a failure the
		// view stays empty because onLoadingStarted cleared it.
		imageLoader.displayImage(url, mImageView, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				resetToDefault();
				showProgressBar();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				hideProgressBar();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				hideProgressBar();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				hideProgressBar();
			}
		});
	}

	/*
	 * Used to bind this view with the Bitmap created from image drawable id
	 */
	protected void bindImage(int drawableId)
	{
		// The drawable must be a BitmapDrawable; any other drawable type fails this cast with a
		// ClassCastException.
		mBitmap = ((BitmapDrawable)mContext.getResources().getDrawable(drawableId)).getBitmap();
		mImageView.setImageBitmap(mBitmap);
	}

	/*
	 * Used to return the actual view 
	 */
	protected View getView() {
		// Returns the layout itself, which already contains the inflated children.
		return this;
	}
	
	protected void setDefaultImage() {
		mImageView.setImageResource(mDefaultDrawableId);
	}
}
