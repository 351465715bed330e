/*
 * Builds a punch card view and fills its two rows of hole buttons from the current card held by
 * GalberiaApplication. Each getGalberiaCardView overload sets mView and looks up the two row
 * layouts. It then adds one button per index, from 0 up to the card's required punch count,
 * putting index i in the first row while i is below getPunchesOnFirstRow and in the second row
 * otherwise. It ends with setMinCheckinAmount, which reads mView. The list overload also picks an
 * image for each check-in status and gives each checked-in hole a popup.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.quickaction.ActionItem;
import com.galberia.quickaction.QuickAction;

import java.util.ArrayList;

/**
 * Draws a punch card as two rows of hole buttons, one per required punch, read from the current
 * card in GalberiaApplication.
 */
public class GalberiaBaseCardView extends RelativeLayout 
{

	private static final float BTN_WEIGHT = 0.25f;
	
	
	// CONSTANT ATTRIBUTES
	private static final int PADDING_BW_BUTTONS_DIP = 0;
    private	int	mBtnPadding = -1;
    private LinearLayout mParentFirstRow, mParentSecondRow;
	
	/**
	 * Serves only as the parent during inflation, so the inflated card gets matching layout
	 * params; it is not attached to that parent.
	 */
	protected LinearLayout mEmptyView = null;
	private RelativeLayout.LayoutParams mLayoutParams = null;
	private Context mContext = null;
	protected LayoutInflater mInflater = null;
	private float mScreenDensity;
	protected View mView = null;
	protected GalberiaApplication mAppState;
	
	public GalberiaBaseCardView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	    mAppState = (GalberiaApplication)mContext.getApplicationContext();
		mEmptyView = new LinearLayout(mContext);
	    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mScreenDensity = mContext.getResources().getDisplayMetrics().density;
	    
	    // Set empty view layout params
	    mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // setMargins takes pixels, so this is a 10 px right margin at any screen density.
	    mLayoutParams.setMargins(0, 0, 10, 0);
	    mEmptyView.setLayoutParams(mLayoutParams);
	}

	public GalberiaBaseCardView(Context context) {
	    this(context, null);
	}
	
	public View getGalberiaCardView(int countPunches)
	{
		// With attachToRoot false the card comes back unattached, and the caller must place it.
		mView = mInflater.inflate(R.layout.view_card, mEmptyView, false);

		mParentFirstRow = (LinearLayout)mView.findViewById(R.id.Card_ll_GalberiaFirstRow);
		mParentSecondRow = (LinearLayout)mView.findViewById(R.id.Card_ll_lGalberiaSecondRow);
		
		// Multiplying by density converts dip to pixels; the constant is 0, so this rounds to 0 on
		// any screen.
		mBtnPadding = Math.round(PADDING_BW_BUTTONS_DIP * mScreenDensity);
		
		// Indices below countPunches get card_hole_empty and the rest get card_hole_filled.
		// Example: with 10 required punches, 5 on the first row and countPunches 3, holes 0-2 are
		// empty and 3-4 filled in the first row, and holes 5-9 are filled in the second. If
		// countPunches exceeds the required count, this loop still adds countPunches holes and the
		// next loop adds none.
		for (int i=0; i<countPunches; i++)
		{
			if(i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow())
			mParentFirstRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_empty, mBtnPadding));
			else
			mParentSecondRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_empty, mBtnPadding));
		}
		for (int i=countPunches; i<GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches(); i++)
		{
			if(i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow())
			mParentFirstRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_filled, mBtnPadding));
			else
			mParentSecondRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_filled, mBtnPadding));
		}

		// Must run after mView is assigned, because it looks up the disclaimer text inside mView.
		setMinCheckinAmount();
		
		return mView;
	}
	
	/**
	 * Reads mView, so call it only after a getGalberiaCardView overload has set mView.
	 */
	public void setMinCheckinAmount(){
		
		
		TextView minCheckinAmt = (TextView) mView.findViewById(R.id.textview_min_checkin_amount);
		if( minCheckinAmt != null ){
			String strMinCheckinAmount = GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer();
			
			// Null, an empty string and the literal string "null" all count as missing; in those
			// cases the text view keeps its layout text.
			if(strMinCheckinAmount != null && strMinCheckinAmount.length() !=0 && !strMinCheckinAmount.equals("null"))
			{	
			minCheckinAmt.setText(strMinCheckinAmount);
			// set font type for checkin amount
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/application_font.ttf");
			minCheckinAmt.setTypeface(font);
			}
		}
	}
	
	public View getGalberiaCardView(ArrayList<CheckinDetails> arrListCheckinDetails)
	{
		mView = mInflater.inflate(R.layout.view_card, mEmptyView, false);
		// Delegates to the two-argument overload with a newly inflated card.
		return getGalberiaCardView(arrListCheckinDetails, mView);
	}
	
	@SuppressWarnings("deprecation")
	public View getGalberiaCardView(ArrayList<CheckinDetails> arrListCheckinDetails, View mView)
	{
		// The parameter shadows the field, so it is copied into the field for setMinCheckinAmount,
		// which reads this.mView.
		this.mView = mView;
		
		int countPunches = 0;
		// A null list counts as no check-ins, so every hole is drawn with card_hole_filled.
		if(arrListCheckinDetails != null)
			countPunches = arrListCheckinDetails.size();
		
		mParentFirstRow = (LinearLayout)mView.findViewById(R.id.Card_ll_GalberiaFirstRow);
		mParentSecondRow = (LinearLayout)mView.findViewById(R.id.Card_ll_lGalberiaSecondRow);
		
		mBtnPadding = Math.round(PADDING_BW_BUTTONS_DIP * mScreenDensity);
		
		for (int i=0; i<countPunches; i++)
		{
			int drawableId = R.drawable.card_hole_empty;		// default
			if (arrListCheckinDetails.get(i).getChekinStatus() == CheckinDetails.CheckinStatus.REFERRAL)
				drawableId = R.drawable.card_hole_referral;
			else if (arrListCheckinDetails.get(i).getChekinStatus() == CheckinDetails.CheckinStatus.GIFT)
				drawableId = R.drawable.card_hole_gift;

			if(i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow())
			{
				// Only holes backed by a CheckinDetails get a click popup; the holes added in the
				// next loop have no listener.
				mParentFirstRow.addView(setQuickAction(i, new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, drawableId, mBtnPadding), arrListCheckinDetails.get(i)));
			}
			else
			{
				mParentSecondRow.addView(setQuickAction(i, new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, drawableId, mBtnPadding), arrListCheckinDetails.get(i)));
			}
		}
		for (int i=countPunches; i<GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches(); i++)
		{
			if(i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow())
			{
				mParentFirstRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_filled, mBtnPadding));
			}
			else
			{
				mParentSecondRow.addView(new GalberiaBaseBtnView(mContext, BTN_WEIGHT, i, R.drawable.card_hole_filled, mBtnPadding));
			}
		}
		
		setMinCheckinAmount();
		
		return mView;
	}
	
	
	/**
	 * Builds a QuickAction holding one ActionItem made from the hole index and its check-in, and
	 * shows it anchored to the tapped button. If the setup throws, the stack trace is printed and
	 * null is returned in place of the button.
	 */
	private GalberiaBaseBtnView setQuickAction( final int index, GalberiaBaseBtnView punchBtn, CheckinDetails checkinDetail)
	{
	    try{
	    final QuickAction quickAction = new QuickAction(mContext);
        final ActionItem actItem = new ActionItem(index, checkinDetail);
        quickAction.addActionItem(actItem);
        punchBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        	quickAction.show(v);
                                        }
	    								}
	    							);
	    }
	    catch(Exception exe){
	    	exe.printStackTrace();
	    	punchBtn = null;
	    }
		return punchBtn;
	}
	
}
