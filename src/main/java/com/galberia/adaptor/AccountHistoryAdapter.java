/*
 * Binds a list of AccountHistory records to rows built from the item_account_history layout for an
 * Android list view. getView reuses a recycled row through the ViewHolder stored in its tag, or
 * inflates a new one. processPendingRefresh then sets colours and the arrow, the setText overloads
 * fill the text fields, and percormRecordCustomization runs last so a subclass can adjust the
 * finished row. The record list, Context and DateUtility are kept from construction and used on
 * every bind.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.AccountHistory;
import com.galberia.utilities.DateUtility;

import java.util.ArrayList;

public class AccountHistoryAdapter extends BaseAdapter {
	
	/**
	 * Backing list kept as passed to the constructor; getCount and getItem read it directly, so
	 * edits to it appear once the list view redraws.
	 */
	protected ArrayList<AccountHistory> arrAccountHistory;
	protected LayoutInflater mInflater;
	protected DateUtility dateUtility=null;
	protected Context context=null;
	
	public AccountHistoryAdapter(ArrayList<AccountHistory> arrStoreLocations, Context context) {
		this.arrAccountHistory = arrStoreLocations;	
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		this.dateUtility=new DateUtility(context);
	}
	
	@Override
	public int getCount() {
		// A null list makes size() throw; the exception is printed and the count stays 0, so an
		// adapter built with null shows an empty list.
		int intRetVal=0;
		try{
			intRetVal=arrAccountHistory.size();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return intRetVal;
	}

	@Override
	public AccountHistory getItem(int position) {
		// A position out of range, or a null list, yields null instead of an exception.
		AccountHistory retVal=null;
		try{
			retVal=arrAccountHistory.get(position);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding, including a null record from getItem, is printed and the
        // row is returned as far as it was filled; if inflation itself failed the result is null.
        try {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, set by the ViewHolder
            // constructor, so the findViewById lookups happen only once per inflated row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_account_history, null);
                holder = new ViewHolder(convertView);
            }

            // Colours are reset on every bind, in both branches, because a recycled row may still
            // carry the pending colours of the record it showed before.
            processPendingRefresh(holder, getItem(position));
            setText(getItem(position).getTitle(), holder.bodyTitle);
            setText(getItem(position).getDescription(), holder.bodyMessage);
            setText(getItem(position).getProcessedValue(), holder.bodyPoints);// set points
            setText(getItem(position).getSubValue(), holder.bodyPointsSecondary);// set points secondary
            setText(getItem(position).getBarColumnFirst(), holder.footerPoints);// set Footer points
            setText(getItem(position).getBarColumnSecond(), holder.footerRewards);// set footer Rewards
            setText(getItem(position).getBarColumnThird(), holder.footerItems);// set footer items
            // The record's date string is reformatted by DateUtility into the pattern held in the
            // date_UserNotificationFormat string resource.
            setText(dateUtility.convertDate(context, getItem(position).getDate(), context.getResources().getString(R.string.date_UserNotificationFormat)), holder.bodyDate);
            // Called after every default value is set, so an override sees the filled row and can
            // replace any of it; the base version does nothing.
            percormRecordCustomization(position, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
	
	protected void percormRecordCustomization(int position, ViewHolder holder){
	}
	
	/**
	 * Caches a row's child views; the constructor stores itself as the view's tag, which getView
	 * relies on when it reuses convertView.
	 */
	protected class ViewHolder {

		public View body;
		public View footer;
		public View arrow;

		public TextView bodyPoints;
		public TextView bodyTitle;
        public TextView bodyDate;
        public TextView bodyPointsSecondary;
		public TextView bodyMessage;

		public TextView footerRewards;
		public TextView footerPoints;
		public TextView footerItems;

		public ViewHolder(View view) {
			body = view.findViewById(R.id.AccountHistory_body);
			footer = view.findViewById(R.id.AccountHistory_footer);
			bodyPoints = (TextView) view.findViewById(R.id.AccountHistory_body_points);
			bodyTitle = (TextView) view.findViewById(R.id.AccountHistory_body_title);
            bodyDate = (TextView) view.findViewById(R.id.AccountHistory_body_date);
            bodyPointsSecondary = (TextView) view.findViewById(R.id.AccountHistory_body_points_secondary);
			bodyMessage = (TextView) view.findViewById(R.id.AccountHistory_body_message);

			footerRewards = (TextView) view.findViewById(R.id.AccountHistory_footer_Rewards);
			footerPoints = (TextView) view.findViewById(R.id.AccountHistory_footer_points);
			footerItems = (TextView) view.findViewById(R.id.AccountHistory_footer_items);
			arrow = view.findViewById(R.id.AccountHistory_deatils_arrow);
			view.setTag(this);
		}

	}
	
	protected void setText(String text, TextView view){
		setText(text, view, "", "");
	}
	
	protected void setText(String text, TextView view, String prefix){
		setText(text, view, prefix, "");
	}
	
	/**
	 * A null text clears the view so a recycled row never keeps the previous record's text. Prefix
	 * and suffix are added only around non-null text, e.g. ("5", v, "+", " pts") shows "+5 pts"
	 * while (null, v, "+", " pts") shows nothing.
	 */
	protected void setText(String text, TextView view, String prefix, String sufix){
		if(text!=null){
			view.setText(prefix + text + sufix);
		}else{
			view.setText("");
		}
	}
	
	/**
	 * Pending records get the pending colours for body, footer, footer text and both point fields;
	 * all other records get the normal colours.
	 */
	protected void processPendingRefresh(ViewHolder holder, AccountHistory record) {
		if (record.isPendingRefresh()) {
			holder.body.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body_pending));
			holder.footer.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer_pending));

			holder.footerItems.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
			holder.footerRewards.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
			holder.footerPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));

			holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
			holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
		} else {
			holder.body.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body));
			holder.footer.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer));

			holder.footerItems.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
			holder.footerRewards.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
			holder.footerPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
			// For records that are not pending, event names containing "Redemption"
			// (case-sensitive) colour the points with the positive colour and all others with the
			// negative one. A null event name throws here, and getView's catch leaves the row
			// partly filled.
			if (record.getEventName().contains("Redemption")) {
				holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
				holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
			} else {
				holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
				holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
			}
		}
		// The arrow shows only for redemption events that have details. INVISIBLE is used instead
		// of GONE, so the arrow keeps its space and row layouts stay aligned.
		if (record.getEventName().contains("Redemption")) {
			if(record.getEventDeatils() == null){
                holder.arrow.setVisibility(View.INVISIBLE);
            }else{
                holder.arrow.setVisibility(View.VISIBLE);
            }
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
	}
}
