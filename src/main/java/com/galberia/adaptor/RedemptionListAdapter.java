/*
 * Binds a list of RedeemInfo records to rows of the redemption_list_item layout, choosing one of
 * three looks per row from its code status. A status equal, ignoring case, to the redeemable
 * string resource is drawn as active with a countdown to expiry, one equal to the expired resource
 * shows the expiry date, and any other status is drawn as completed with its update date. getView
 * reuses recycled rows through ViewHolder, so branches reset the sizes and visibility that the
 * other branches change. getTimeDifferenceInMiliSeconds supplies the countdown, and dates are
 * parsed through Util with two formats tried in turn.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.RedeemInfo;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the caller's list by reference, so changes made to it show up once the list view redraws.
 */
public class RedemptionListAdapter extends BaseAdapter {
  protected LayoutInflater mInflater;

  protected Context mContext;
  protected ArrayList<RedeemInfo> arrRedemptions;

  public RedemptionListAdapter(ArrayList<RedeemInfo> arrRedemptions, Context context) {
    mContext = context;
    this.arrRedemptions = arrRedemptions;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return arrRedemptions.size();
  }

  @Override
  public RedeemInfo getItem(int position) {
    return arrRedemptions.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row id is the position itself, so an id belongs to a place in the list, not to a
    // redemption.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // A recycled row already carries its ViewHolder as a tag, set in the ViewHolder constructor.
    // New rows are inflated against the parent for layout params but not attached, since the list
    // view adds them itself.
    if (convertView != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      convertView = mInflater.inflate(R.layout.redemption_list_item, parent, false);
      holder = new ViewHolder(convertView);
    }

    holder.redemptionCode.setText(arrRedemptions.get(position).getTrackingCode());
    // The status is compared with localized string resources ignoring case; anything matching
    // neither the redeemable nor the expired string falls to the completed branch.
    if (arrRedemptions.get(position).getCodeStatus()
        .equalsIgnoreCase(mContext.getString(R.string.redemption_redeemable))) {
      // Active redemptions

      holder.listItemLayout.setBackgroundResource(R.color.active_bg_color);
      holder.redemptionStatus.setTextColor(mContext.getResources().getColor(R.color.active_text_color));
      holder.redemptionRequest.setTextColor(mContext.getResources().getColor(R.color.active_text_color));
      holder.redemptionCode.setTextColor(mContext.getResources().getColor(R.color.active_text_color));
      holder.points.setTextColor(mContext.getResources().getColor(R.color.active_text_color));
      holder.redemptionExtra.setTextColor(mContext.getResources().getColor(R.color.active_text_color));
      holder.redemptionStatus.setTextSize(14);
      holder.redemptionStatus.setTypeface(null, Typeface.BOLD);
      holder.redemptionStatus.setText(mContext.getString(R.string.active_redemption_status));
      holder.redemptionRequest.setText(mContext.getString(R.string.active_redemption_request));
      holder.expiringInfo.setText(mContext.getResources().getString(R.string.str_expiringOn) + " ");

      // Whole hours and leftover minutes of the time left. For example 5,400,000 ms gives hr = 1
      // and min = 90 % 60 = 30, while 1,500,000 ms gives hr = 0 and min = 25, which the else
      // branch shows as minutes only. The difference is computed once per line, each time against
      // the current clock.
      int hr = (int) (getTimeDifferenceInMiliSeconds(arrRedemptions.get(position).getExpiringOn()) / (1000 * 60 * 60));
      int min = (int) (getTimeDifferenceInMiliSeconds(arrRedemptions.get(position).getExpiringOn()) / (1000 * 60) % 60);

      if (hr > 0)
        holder.expiringOn.setText(hr + " " + mContext.getString(R.string.str_hour) + " " + min + " " +
                mContext.getString(R.string.str_minute));
      else
        holder.expiringOn
            .setText(min + " " + mContext.getString(R.string.str_minute));

      holder.redemptionExtra.setText(">>");
      holder.redemptionExtra.setTextSize(18);
      // Restores the pixel sizes captured from the layout in ViewHolder, because a recycled
      // completed row has them set to 9.
      holder.expiringInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.expiringInfoSize);
      holder.expiringOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.expiringOnSize);
      holder.points.setVisibility(View.VISIBLE);
      // Requested points are rounded to two decimals by Util before being turned to text after the
      // currency sign.
      holder.points.setText(mContext.getResources().getString(R.string.currencySign)
          + Util.convertDoubleToString(Util
          .roundOffDecimalValueUpto2digits(arrRedemptions.get(position)
              .getPointsRequested())));


    } else if (arrRedemptions.get(position).getCodeStatus()
        .equalsIgnoreCase(mContext.getResources().getString(R.string.redemption_expired))) {
      // Expired redemptions

      holder.listItemLayout.setBackgroundResource(R.color.expired_bg_color);
      holder.redemptionStatus.setTextColor(mContext.getResources().getColor(R.color.expired_text_color));
      holder.redemptionRequest.setTextColor(mContext.getResources().getColor(R.color.expired_text_color));
      holder.redemptionCode.setTextColor(mContext.getResources().getColor(R.color.expired_text_color));
      holder.points.setTextColor(mContext.getResources().getColor(R.color.expired_text_color));
      holder.redemptionStatus.setTextSize(12);
      holder.redemptionStatus.setTypeface(null, Typeface.NORMAL);
      holder.redemptionRequest.setText("");
      holder.redemptionStatus.setText(mContext.getString(R.string.expired_redemption_status));
      holder.expiringInfo.setText(mContext.getResources().getString(R.string.str_expiredOn) + " ");
      // The expiry string is parsed with dateFormat1 and then dateFormat2 in the default time
      // zone; if both throw, Util.getFormattedDate formats the raw string instead. The outer
      // exception is printed only after the fallback has run.
      try {
        Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat1),
            arrRedemptions.get(position).getExpiringOn(), mContext.getString(R.string.timeZoneDefault));
        holder.expiringOn.setText(Util.convertDateObjToDateString(mContext.getString(R.string.dateStringFormat), date));
      } catch (Exception e) {
        try {
          Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat2),
              arrRedemptions.get(position).getExpiringOn(), mContext.getString(R.string.timeZoneDefault));
          holder.expiringOn
              .setText(Util.convertDateObjToDateString(mContext.getString(R.string.dateStringFormat), date));
        } catch (Exception e1) {
          e1.printStackTrace();
          holder.expiringOn.setText(Util.getFormattedDate(arrRedemptions.get(position).getExpiringOn()));
        }

        e.printStackTrace();
      }

      // Expired rows hide the points and clear the extra line, and GONE also frees the space the
      // points took.
      holder.points.setVisibility(View.GONE);
      holder.redemptionExtra.setText("");
      holder.redemptionExtra.setTextSize(18);
      holder.expiringInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.expiringInfoSize);
      holder.expiringOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.expiringOnSize);
    } else {
      // Completed redemptions

      holder.listItemLayout.setBackgroundResource(R.color.redeemed_bg_color);
      holder.redemptionStatus.setTextColor(mContext.getResources().getColor(R.color.redeemed_text_color));
      holder.redemptionRequest.setTextColor(mContext.getResources().getColor(R.color.redeemed_text_color));
      holder.redemptionCode.setTextColor(mContext.getResources().getColor(R.color.redeemed_text_color));
      // The extra line takes its own color here because it carries the requested credit text set
      // below.
      holder.redemptionExtra.setTextColor(mContext.getResources().getColor(R.color.expiration_code_color));
      holder.points.setTextColor(mContext.getResources().getColor(R.color.redeemed_text_color));
      holder.redemptionStatus.setTextSize(12);
      holder.redemptionStatus.setTypeface(null, Typeface.NORMAL);
      holder.expiringInfo
          .setText(mContext.getString(R.string.str_appliedAt) + " ");
      // Same two-format fallback as the expired branch, but applied to the update time instead of
      // the expiry.
      try {
        Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat1),
            arrRedemptions.get(position).getUpdatedAt(), mContext.getString(R.string.timeZoneDefault));
        holder.expiringOn.setText(Util.convertDateObjToDateString(mContext.getString(R.string.dateStringFormat), date));
      } catch (Exception e) {
        try {
          Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat2),
              arrRedemptions.get(position).getUpdatedAt(), mContext.getString(R.string.timeZoneDefault));
          holder.expiringOn.setText(Util.convertDateObjToDateString(mContext.getString(R.string.dateStringFormat), date));
        } catch (Exception e1) {
          e1.printStackTrace();
          holder.expiringOn.setText(Util.getFormattedDate(arrRedemptions.get(position).getUpdatedAt()));
        }

        e.printStackTrace();
      }
      holder.redemptionStatus.setText(mContext.getString(R.string.redeemed_redemption_status));
      holder.redemptionRequest.setText(mContext.getString(R.string.redeemed_redemption_request));
      // Completed rows use a smaller font for the credit line and the date. The other branches
      // restore the date sizes taken from the layout.
      holder.redemptionExtra.setTextSize(9);
      holder.expiringInfo.setTextSize(9);
      holder.expiringOn.setTextSize(9);
      holder.redemptionExtra.setText(
          mContext.getString(R.string.str_credit_requested)
              + Util.convertDoubleToString(Util
              .roundOffDecimalValueUpto2digits(arrRedemptions.get(position)
                  .getPointsRequested())));
      holder.points.setVisibility(View.VISIBLE);
      // The points column shows the redeemed amount, while the extra line shows the requested
      // amount, both rounded to two decimals.
      holder.points.setText(mContext.getResources().getString(R.string.currencySign)
          + Util.convertDoubleToString(Util
          .roundOffDecimalValueUpto2digits(arrRedemptions.get(position)
              .getRedeemedPoints())));
    }

    return convertView;
  }

  /**
   * Returns expiry minus now in milliseconds, positive while the time is still ahead and negative
   * once it has passed. It tries dateFormat1, then dateFormat2, in the default time zone; if both
   * fail it returns 0, which getView shows as 0 minutes.
   */
  protected long getTimeDifferenceInMiliSeconds(String sourceTimeString) {
    // Now is read once before parsing, so both attempts measure against the same instant.
    Date dateTemp = Calendar.getInstance().getTime();
    long ltimeRemainingMilis = 0;

    try {
      Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat1),
          sourceTimeString, mContext.getString(R.string.timeZoneDefault));
      ltimeRemainingMilis = date.getTime() - dateTemp.getTime();
    } catch (Exception e) {
      try {
        Date date = Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat2),
            sourceTimeString, mContext.getString(R.string.timeZoneDefault));
        ltimeRemainingMilis = date.getTime() - dateTemp.getTime();
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      e.printStackTrace();
    }

    return ltimeRemainingMilis;
  }

  /**
   * Caches a row's views so getView skips findViewById on recycled rows, and records the layout's
   * original text sizes for the two expiry labels.
   */
  class ViewHolder {
    private TextView redemptionCode;
    private TextView expiringOn;
    private TextView points;
    private TextView expiringInfo;
    private TextView redemptionStatus;
    private TextView redemptionRequest;
    private TextView redemptionExtra;
    private float expiringInfoSize;
    private float expiringOnSize;
    RelativeLayout listItemLayout;

    public ViewHolder(View view) {
      redemptionCode = (TextView) view.findViewById(R.id.tvRedemptionCode);
      expiringOn = (TextView) view.findViewById(R.id.tvExpiringOn);
      points = (TextView) view.findViewById(R.id.tvPoints);
      expiringInfo = (TextView) view.findViewById(R.id.expirationInfo);
      redemptionStatus = (TextView) view.findViewById(R.id.tvCodeStatusMessage);
      redemptionRequest = (TextView) view.findViewById(R.id.tvRedemptionRequest);
      redemptionExtra = (TextView) view.findViewById(R.id.tvExtra);
      listItemLayout = (RelativeLayout) view.findViewById(R.id.listItem);
      // Read once at inflate time, before any branch changes them; getTextSize returns pixels,
      // which is why the restores use COMPLEX_UNIT_PX.
      expiringInfoSize = expiringInfo.getTextSize();
      expiringOnSize = expiringOn.getTextSize();

      // Tagging the view is what lets getView recover this holder from convertView.
      view.setTag(this);
    }
  }
}
