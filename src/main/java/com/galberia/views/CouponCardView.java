/*
 * Draws a coupon card on a canvas: a name, an amount with a currency sign, a description, an
 * optional validity line and an optional bitmap. The constructor stores the card size and the
 * texts, then calls calculateBoundries once to build every paint and position from the screen
 * density and from resource strings and integers. onDraw only reads those fields. drawImage swaps
 * the bitmap and asks for a redraw. Positions are percentages of the width and height passed to
 * the constructor, not of the size the view is measured at.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.galberia.R;

public class CouponCardView extends View {

	protected Context mContext;
	/**
	 * Card size is used only for the position math in calculateBoundries. Changing these later
	 * does not move anything, because the positions are not computed again.
	 */
	protected int mCardWidth;
	protected int mCardHeight;
	
	protected Bitmap imageBitmap;
	
	protected String redeemableName;
	protected String redeemableDescription;
	protected String redeemableAmount;
	protected String redeemableValidUpto;

	protected int imageLeft;
	protected int imageTop;
	protected int textRedeemableItemLeft;
	protected int textRedeemableItemTop;
	protected int textDescriptionTop;
	protected int textAmountLeft;
	protected int textAmountTop;
	protected int textValidTillTop;
	
	
	protected Paint imagePaint;
	protected Paint textRedeemableItemPaint;
	protected Paint textDescriptionPaint;
	protected Paint textAmountPaint;
	protected Paint textValidTillPaint;
	
	public CouponCardView(Context context, int width, int height, String redeemableName, String redeemableDescription, 
			String redeemableAmount, String redeemableValidUpto, Bitmap imageBitmap) {
		super(context);
		
		this.mContext = context;
		this.mCardWidth = width;
		this.mCardHeight = height;
		
		this.redeemableAmount = redeemableAmount;
		this.redeemableDescription = redeemableDescription;
		this.redeemableName = redeemableName;
		this.redeemableValidUpto = redeemableValidUpto;
		
		this.imageBitmap = imageBitmap;
		
		// This must run after mCardWidth and mCardHeight are set, because every position is a
		// percentage of them.
		calculateBoundries();
	}

	protected void calculateBoundries() {
		
		textRedeemableItemPaint = new Paint();
		// Converts 23 dp to whole pixels, rounding to the nearest value by adding 0.5 before
		// truncating. For example, density 1.5 gives 34.5 + 0.5 = 35 px.
		textRedeemableItemPaint.setTextSize((int) (23 * getResources().getDisplayMetrics().density + 0.5f));
		textRedeemableItemPaint.setTextAlign(Paint.Align.CENTER);
		textRedeemableItemPaint.setColor(getResources().getColor(R.color.color_coupon_text));
		// An empty font string selects bold sans-serif. Otherwise the string is treated as an
		// asset path for createFromAsset, and any exception while loading it falls back to the
		// same bold sans-serif. The other three paints repeat this pattern with their own resource
		// strings.
		if(mContext.getResources().getString(R.string.textRedeemableItemFont).length() < 1) {
			textRedeemableItemPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		} else {
			try {
				textRedeemableItemPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mContext.getResources().getString(R.string.textRedeemableItemFont)));
			} catch (Exception e) {
				e.printStackTrace();
				textRedeemableItemPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
		}
	
		textDescriptionPaint = new Paint();
		textDescriptionPaint.setTextSize((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
		textDescriptionPaint.setTextAlign(Paint.Align.CENTER);
		textDescriptionPaint.setColor(getResources().getColor(R.color.color_coupon_text));
		if(mContext.getResources().getString(R.string.textDescriptionFont).length() < 1) {
			textDescriptionPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}else{
			try {
				textDescriptionPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mContext.getResources().getString(R.string.textDescriptionFont)));
			} catch (Exception e) {
				e.printStackTrace();
				textDescriptionPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
		}
		
		textValidTillPaint = new Paint();
		textValidTillPaint.setTextSize((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
		textValidTillPaint.setTextAlign(Paint.Align.CENTER);
		textValidTillPaint.setColor(getResources().getColor(R.color.color_coupon_text));
		if(mContext.getResources().getString(R.string.textValidTillFont).length() < 1) {
			textValidTillPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}else{
			try {
				textValidTillPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mContext.getResources().getString(R.string.textValidTillFont)));
			} catch (Exception e) {
				e.printStackTrace();
				textValidTillPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
		}
		
		textAmountPaint = new Paint();
		textAmountPaint.setTextSize((int) (13 * getResources().getDisplayMetrics().density + 0.5f));
		textAmountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textAmountPaint.setTextAlign(Paint.Align.CENTER);
		textAmountPaint.setColor(getResources().getColor(R.color.color_coupon_text));
		if(mContext.getResources().getString(R.string.textAmountFont).length() < 1) {
			textAmountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}else{
			try {
				textAmountPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), mContext.getResources().getString(R.string.textAmountFont)));
			} catch (Exception e) {
				e.printStackTrace();
				textAmountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
		}
		
		imagePaint = new Paint();
		
		// Integer percentages truncate, so a width of 301 gives 150. The text paints are
		// center-aligned, so the x values mark the horizontal middle of the text. The tops are
		// baselines for drawText.
		textRedeemableItemLeft = (mCardWidth * 50) / 100;
		textRedeemableItemTop = ( mCardHeight * 25 ) / 100;
		
		textAmountLeft = (mCardWidth * 50) / 100;
		// The resource integer is read as a percent of the height. For example, a value of 60 and
		// a height of 200 give a baseline at 120.
		textAmountTop = ( mCardHeight * mContext.getResources().getInteger(R.integer.textAmountTop) ) / 100;
		
		textDescriptionTop = ( mCardHeight * 40 ) / 100;
		
		textValidTillTop = (mCardHeight * mContext.getResources().getInteger(R.integer.textValidTillTop)) / 100;
		
		// The bitmap's top-left corner sits at 10% of the width and 25% of the height, which is
		// the same y as the name's baseline.
		imageLeft = (mCardWidth * 10) / 100;
		imageTop = (mCardHeight * 25) / 100;
	}
	
	/**
	 * invalidate schedules onDraw with the new bitmap. Passing null removes the image on the next
	 * draw.
	 */
	public void drawImage(Bitmap bitmap) {
		imageBitmap = bitmap;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawText(redeemableName, textRedeemableItemLeft, textRedeemableItemTop, textRedeemableItemPaint);
		
		canvas.drawText(mContext.getString(R.string.currencySign) + redeemableAmount, textAmountLeft, textAmountTop, textAmountPaint);
		
		// The description and the validity line reuse textAmountLeft as their center x, which is
		// the same horizontal middle as the name.
		canvas.drawText(redeemableDescription, textAmountLeft, textDescriptionTop, textDescriptionPaint);
		// The validity line is skipped when the value is null or contains the text "null"
		// anywhere. For example, "null" itself, or "2 null", is not drawn.
		if (redeemableValidUpto != null && !redeemableValidUpto.contains("null")) {
			canvas.drawText(mContext.getString(R.string.str_valid_till) + redeemableValidUpto, textAmountLeft, textValidTillTop, textValidTillPaint);
		}
		
		// The bitmap is drawn last, so it covers any text it overlaps.
		if(imageBitmap != null) {
			canvas.drawBitmap(imageBitmap, imageLeft, imageTop, imagePaint);
		}
	}
}
