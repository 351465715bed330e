/*
 * Supplies punch-card pages for a gallery carousel, one page for each inner list of check-in
 * details. Each page is freshly inflated, filled by GalberiaBaseCardView and sized to the screen
 * width minus a fixed offset. The first page offers login or punching depending on whether a user
 * is signed in, and every later page offers redemption, with taps passed back through
 * ICardAdapter. The punches needed per card come from the application's current card, read when
 * the adapter is built.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;

/**
 * Carousel card adapter
 * 
 */
public class CardAdapter extends BaseAdapter {
	/**
	 * These fields are static and shared by all instances. Each constructor overwrites
	 * GALBERIA_COUNT_CARD, so the most recently built adapter decides the value.
	 */
	protected static int GALBERIA_COUNT_CARD = 2;
	/**
	 * In dp; the constructor converts it to pixels, and the result is subtracted from the screen
	 * width for each page.
	 */
	protected static int CARD_WIDTH_OFFSET = 60;

	/**
	 * Implemented by the host: doPunch and confirmRedeem handle taps on the first page and on
	 * later pages, and getTotalPunches feeds the redeemable count.
	 */
	public interface ICardAdapter {
		public void doPunch();

		public void confirmRedeem();

		public int getTotalPunches();
	}

	protected LayoutInflater mInflater;
	protected Context context;

	protected ArrayList<ArrayList<CheckinDetails>> arrListCheckinDetails;
	protected ICardAdapter iCardAdapter;
	protected int mScreenWidth = 0;
	protected int cardWidthOffSet;
	
	/**
	 * Read from the application during field initialization, before the constructor body that
	 * needs it for the punch count.
	 */
	protected Card card = GalberiaApplication.getAppliation().getCurrentCard();

	public CardAdapter(ICardAdapter iCardAdapter, Context context,
			ArrayList<ArrayList<CheckinDetails>> arrListCheckinDetails,int iScreenWidth) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.arrListCheckinDetails = arrListCheckinDetails;
		this.iCardAdapter = iCardAdapter;
		// Writes the shared static, so every CardAdapter instance now divides by this card's
		// required punches.
		GALBERIA_COUNT_CARD = card.getRequiredPunches();
		mScreenWidth = iScreenWidth;
		cardWidthOffSet = GalberiaApplication.getAppliation()
				.getDeviceResourceHandler()
				.convertDIPToPX(CARD_WIDTH_OFFSET);
		
	}

	public int getCount() {
		int iSize = 0;
		try {
			// If the list is null, the thrown exception is caught and 0 is returned.
			iSize = arrListCheckinDetails.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iSize;
	}

	public ArrayList<CheckinDetails> getItem(int position) {
		ArrayList<CheckinDetails> checkinDetail = null;
		try {
			checkinDetail = arrListCheckinDetails.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkinDetail;
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Inflates a new view on every call and ignores convertView, so pages are never
			// recycled.
			convertView = mInflater.inflate(R.layout.item_gallery_card, null);
			View cardView = new GalberiaBaseCardView(context).getGalberiaCardView(
					getItem(position),
					convertView.findViewById(R.id.CardItem_v_Card));
			// For example, a 1080 px screen with the 60 dp offset at 3x density gives pages 1080 -
			// 180 = 900 px wide.
			int width = mScreenWidth - cardWidthOffSet;
			RelativeLayout.LayoutParams lts = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			TextView tvSwipeToRedeem = ((TextView) convertView
					.findViewById(R.id.CardItem_tv_SwipeToRedeem));
			TextView tvGalberiaRedeem = ((TextView) convertView
					.findViewById(R.id.CardItem_btn_GalberiaRedeem));
			setSwipeAndPunchBtn(position, tvSwipeToRedeem, tvGalberiaRedeem);
			cardView.setLayoutParams(lts);
			convertView.setLayoutParams(new Gallery.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	protected void setSwipeAndPunchBtn(int position,
			TextView tvSwipeToRedeem, TextView tvGalberiaRedeem) {
		// get the total punches
		int iTotalPunches = iCardAdapter.getTotalPunches();
		// Integer division: 7 punches with 3 required gives 2 redeemable items.
		int countRedeemableCards = iTotalPunches / GALBERIA_COUNT_CARD;

		tvSwipeToRedeem.setText(context.getString(
				R.string.msg_FreeRedeemItems, countRedeemableCards + "",
				getItemString(countRedeemableCards)));

		if (position == 0) {
			if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
				tvGalberiaRedeem
						.setText(context.getString(R.string.str_tap_to_login));
				tvSwipeToRedeem.setVisibility(View.INVISIBLE);
			} else {
				tvGalberiaRedeem
						.setText(context.getString(R.string.str_tap_to_punch));
				// The swipe hint appears only when there is at least one page after the first to
				// swipe to.
				if (arrListCheckinDetails.size() > 1) {
					tvSwipeToRedeem.setVisibility(View.VISIBLE);
				} else {
					tvSwipeToRedeem.setVisibility(View.INVISIBLE);
				}
			}
			tvGalberiaRedeem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					iCardAdapter.doPunch();
				}
			});
		} else {
			tvSwipeToRedeem.setVisibility(View.INVISIBLE);
			tvGalberiaRedeem.setText(context
					.getString(R.string.str_tap_to_redeem));
			tvGalberiaRedeem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					iCardAdapter.confirmRedeem();
				}
			});
		}
	}

	protected String getItemString(int totalItem) {
		String str = context.getString(R.string.str_item);
		// Singular for 0 and 1, and plural only above 1.
		if (totalItem > 1) {
			str = context.getString(R.string.str_items);
		}

		return str;
	}

	/**
	 * Only registers itself as the tag; getView never creates it.
	 */
	protected class ViewHolder {
		public ViewHolder(View base,
				ArrayList<CheckinDetails> arrListCheckinDetail) {
			base.setTag(this);
		}
	}

}
