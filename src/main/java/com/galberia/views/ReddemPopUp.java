/*
 * Builds a redeem panel from a layout, shows each redeemable item as a row, lets the user pick one
 * row whose point cost the current balance covers, and on the redeem button asks for confirmation
 * before passing the choice to a listener. The selection (points, item id, discount value, store
 * location) lives in the outer fields. A row's click handler writes these fields and
 * performRedeemAction reads them. Rows are rebuilt whenever the balance changes through
 * setRedeemablePoints. A listener must be set before the button is pressed, or a valid selection
 * does nothing.
 */
package com.galberia.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.models.RedeemableItem;
import com.galberia.services.Dialogs;

import java.util.ArrayList;

public class ReddemPopUp {

	/**
	 * Starts at -1 until the constructor stores the caller's balance. Each row compares it against
	 * its own cost to decide whether it can be selected.
	 */
	protected int mRedeemablePoints = -1;
	/**
	 * Point cost of the selected row, where zero means no selection. It fails the limit check in
	 * performRedeemAction whenever the configured limit is positive.
	 */
	protected int mPointsToRedeem = 0;
	protected String redeemvalue = "";
	protected int mRedeemId = 0;
	protected int storeLocationId;
	protected MutableInt mOutPut[] = { new MutableInt(), new MutableInt(), new MutableInt() };
	/**
	 * Ids of every row enabled in getItemView. The row click handler walks this list to highlight
	 * the clicked row and reset the others.
	 */
	protected ArrayList<Integer> mArrayListActiveIds = new ArrayList<Integer>();
	protected LinearLayout reddemView;
	protected ArrayList<RedeemableItem> mArrListRedeemableItems;
	protected TextView mRedemableItems;
	protected LinearLayout mParentItems;
	protected Dialogs mDialog;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected OnRedeemListener iOnRedeemListener;

	/**
	 * The layout is inflated into a fresh wrap-content LinearLayout so the whole panel can be
	 * handed out through getRedeemItemView. The button and item rows are wired up before the
	 * constructor returns.
	 */
	public ReddemPopUp(final Context context, int redeemablePoint, ArrayList<RedeemableItem> arrlistRedeemableItem) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDialog = new Dialogs(mContext);
		reddemView = new LinearLayout(context);
		reddemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// attachToRoot is true, so the findViewById calls on reddemView below can reach the
		// inflated children.
		mInflater.inflate(R.layout.view_reward, reddemView, true);
		mRedemableItems = (TextView) reddemView.findViewById(R.id.Redeem_tv_reddemable);
		Button mRedeembutton = (Button) reddemView.findViewById(R.id.Redeem_btn_popUp);
		mRedeembutton.setOnClickListener(onclickRedeemBtn);
		Log.e("redeemablePoint ", "" + redeemablePoint);
		mRedemableItems.setText("Redeemable points: " + redeemablePoint);
		mParentItems = (LinearLayout) reddemView.findViewById(R.id.Redeem_ll_ParentRewardItems);
		mRedeemablePoints = redeemablePoint;
		mArrListRedeemableItems = arrlistRedeemableItem;
		addRewardItems(mArrListRedeemableItems);
	}

	/**
	 * Updates the label and rebuilds every row so enabled or greyed state matches the new balance.
	 * addRewardItems zeroes mPointsToRedeem, which drops any earlier selection.
	 */
	public void setRedeemablePoints(int redeemPoints) {
		mRedemableItems.setText("Redeemable points: " + redeemPoints);
		mRedeemablePoints = redeemPoints;
		// Old rows are removed first, otherwise the rebuilt rows would be appended after them.
		mParentItems.removeAllViews();
		mOutPut[0].value = 0;
		mOutPut[1].value = 0;
		mOutPut[2].value = 0;
		addRewardItems(mArrListRedeemableItems);

	}

	public int getStoreLocationId() {
		return storeLocationId;
	}

	public void setStoreLocationId(int storeLocationId) {
		this.storeLocationId = storeLocationId;
	}

	/**
	 * Creates one ReddemItemView per item, in list order, and appends its row. An empty list
	 * yields no rows and leaves nothing selectable.
	 */
	protected void addRewardItems(ArrayList<RedeemableItem> arrListRedeemableItem) {
		mPointsToRedeem = 0;
		for (int i = 0; i < arrListRedeemableItem.size(); i++) {
			ReddemItemView item = new ReddemItemView(arrListRedeemableItem.get(i));
			mParentItems.addView(item.getItemView());
		}
	}

	public View getRedeemItemView() {
		return reddemView;
	}

	public void setRedeemListener(OnRedeemListener redeemListsner) {
		iOnRedeemListener = redeemListsner;
	}

	protected void performRedeemAction() {
		// Kept as a final local so the anonymous dialog listener can capture it, which fixes the
		// points at click time. The item id, discount and store location are read only when OK is
		// pressed.
		final int totalPointsToRedeem = mPointsToRedeem;
		// The minimum is parsed from a string resource on every click. For example, with a limit
		// of 100, a selected cost of 50 shows the selection toast, while a cost of 100 goes on to
		// the dialog.
		int REDEEM_LIMIT = Integer.parseInt(mContext.getString(R.string.REDEEM_LIMIT));
		if (totalPointsToRedeem < REDEEM_LIMIT) {
			Toast.makeText(mContext, mContext.getString(R.string.reddem_selection_msg), Toast.LENGTH_SHORT).show();
		} else if (iOnRedeemListener != null) {
			mDialog.showDialog("Message", mContext.getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {
				@Override
				public void onOkListner(String inputValue) {
					// Only OK forwards the selection; cancel leaves it in place.
					iOnRedeemListener.redeemPoints(totalPointsToRedeem, mRedeemId, redeemvalue, storeLocationId);
				}

				@Override
				public void onCancelListner() {
				}
			});

		}

	}

	public View.OnClickListener onclickRedeemBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			performRedeemAction();
		}
	};

	/**
	 * One item row that knows its item, its view id and its point cost, and acts as the click
	 * handler for enabled rows.
	 */
	public class ReddemItemView implements View.OnClickListener {
		View eachItemView;
		RedeemableItem redeemableItem;
		int drawableId = -1;
		int viewId = -1;
		int thresholdValue = -1;

		/**
		 * Cost and id are parsed from the item's strings here, so a non-numeric value throws
		 * NumberFormatException before the row is built.
		 */
		protected ReddemItemView(RedeemableItem redeemableItem) {
			this.redeemableItem = redeemableItem;
			thresholdValue = Integer.valueOf(redeemableItem.getMaxPoints());
			viewId = Integer.valueOf(redeemableItem.getId());
		}

		protected View getItemView() {
			// attachToRoot is false, so the row takes reddemView's layout params, but
			// addRewardItems adds it to mParentItems.
			eachItemView = mInflater.inflate(R.layout.view_redeem_item, reddemView, false);
			// The item id becomes the view id so the click handler can find the row again. The tag
			// carries the item so its fields can be read on click.
			eachItemView.setId(viewId);
			eachItemView.setTag(redeemableItem);
			((CustomImageView) eachItemView.findViewById(R.id.CustomImageView_redeemItemImg)).bindImage(redeemableItem.getImage());
			((TextView) eachItemView.findViewById(R.id.redeemItemName_tv)).setText(redeemableItem.getName());
			((TextView) eachItemView.findViewById(R.id.redeemItemDescription_tv)).setText(redeemableItem.getDescription());
			((TextView) eachItemView.findViewById(R.id.redeemItemMaxPoints_tv)).setText(redeemableItem.getMaxPoints());
			// Uses integer division, so a row is selectable only if the balance covers its cost at
			// least once, and a zero cost is never selectable. For example, with a balance of 250,
			// a cost of 300 gives 0 and the row is greyed, while a cost of 200 gives 1 and the row
			// is enabled.
			if (thresholdValue != 0 && mRedeemablePoints / thresholdValue > 0) {
				mArrayListActiveIds.add(Integer.valueOf(viewId));
				eachItemView.setOnClickListener(this);
			} else {
				eachItemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
			}
			return eachItemView;

		}

		@Override
		public void onClick(View v) {
			int clickedViewId = v.getId();
			// The matching id becomes the selection and is shown blue with an active dot. Every
			// other enabled row gets a plain dot and, if still affordable, a white background.
			// Greyed rows never get this listener.
			for (int eachViewId : mArrayListActiveIds) {
				if (eachViewId == clickedViewId) {
					mRedeemId = Integer.parseInt(((RedeemableItem) v.getTag()).getId());
					mPointsToRedeem = Integer.parseInt(((RedeemableItem) v.getTag()).getMaxPoints());
					redeemvalue = ((RedeemableItem) v.getTag()).getDiscountAmount();
					// The store location is read from the "current_user" preferences when a row is
					// picked, replacing any value given to setStoreLocationId. It is -1 when the
					// key is absent.
					storeLocationId =mContext.getSharedPreferences("current_user", 0).getInt(
							mContext.getString(R.string.location_id), -1);
					
					v.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
					((ImageView) v.findViewById(R.id.reedeemDot_iv)).setImageResource(R.drawable.dot_active);
				} else {
					// Looks the row up by the view id set in getItemView, so row ids need to be
					// distinct.
					View otherView = mParentItems.findViewById(eachViewId);
					thresholdValue = Integer.parseInt(((RedeemableItem) otherView.getTag()).getMaxPoints());
					if (thresholdValue != 0 && mRedeemablePoints / thresholdValue > 0) {
						otherView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					}
					((ImageView) otherView.findViewById(R.id.reedeemDot_iv)).setImageResource(R.drawable.dot);
				}

			}
		}
	}

	public class MutableInt {
		private int value = 0;
	}

	/**
	 * Receives the confirmed selection: the item's point cost, its parsed id, its discount string
	 * and the store location id.
	 */
	public interface OnRedeemListener {
		void redeemPoints(int points, int redeemId, String discount, int storeLocationId);
	}

}
