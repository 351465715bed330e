/*
 * Shows a mixed list of UserNotificationV2 entries, each either a news notification or a reward
 * offer, in rows of the item_news_offers_v2 layout. getView inflates a new row and ViewHolder for
 * each position and sends it to processNews or processOffers according to isNews. processOffers
 * derives expiry text and a colour from DateUtility's expiry classification, may recompute today
 * and tomorrow by calendar day, then applies them through setColor and setBadge. processNews picks
 * an icon by kind and marks unread news as read on the record itself. removeItemFromList and
 * addItemFromList change the shared backing list in place and notify the list view.
 */
package com.galberia.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.R;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.utilities.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterNewsOffersV2List extends BaseAdapter {
    protected ArrayList<UserNotificationV2> arrUserOffersNotification;
    protected LayoutInflater mInflater;
    protected ImageLoader imageLoader;
    protected DateUtility dateUtility = null;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsDelayedLoader;
    protected Context context = null;
    /**
     * Read once from R.bool.doShowBadges in the constructor; when false, status images are hidden
     * instead of set.
     */
    private boolean doShowBadges = false;

    public AdapterNewsOffersV2List(ArrayList<UserNotificationV2> arrStoreLocations, Context context) {
        this.arrUserOffersNotification = arrStoreLocations;
        this.mInflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Offer thumbnails are cached in memory and on disk and fall back to icon_default when the
        // URI is empty or loading fails.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default).showImageOnFail(R.drawable.icon_default).cacheOnDisc(true).build();
        // Used only to swap a news row's unread badge for the read one 1500 ms after the row is
        // shown.
        this.optionsDelayedLoader = new DisplayImageOptions.Builder().delayBeforeLoading(1500).build();
        this.context = context;
        this.doShowBadges = context.getResources().getBoolean(R.bool.doShowBadges);
        this.dateUtility = new DateUtility(context);
    }

    /**
     * Returns the live backing list, so a caller's edits change what the adapter shows.
     */
    public ArrayList<UserNotificationV2> getItemList() {
        return arrUserOffersNotification;
    }

    /**
     * Returns the removed entry, which a caller can put back with addItemFromList at the same
     * position; e.g. removing position 2 and then adding it at 2 restores the order. An invalid
     * position prints the exception, changes nothing and returns null.
     */
    public UserNotificationV2 removeItemFromList(int position) {
        UserNotificationV2 userNotificationOffers = null;
        try {
            userNotificationOffers = arrUserOffersNotification.get(position);
            arrUserOffersNotification.remove(position);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userNotificationOffers;
    }

    /**
     * A position equal to the current size appends; a negative or larger position is caught and
     * leaves the list unchanged.
     */
    public void addItemFromList(int position, UserNotificationV2 userNotificationOffers) {
        try {
            arrUserOffersNotification.add(position, userNotificationOffers);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        int intRetVal = 0;
        try {
            intRetVal = arrUserOffersNotification.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intRetVal;
    }

    @Override
    public UserNotificationV2 getItem(int position) {
        UserNotificationV2 retVal = null;
        try {
            retVal = arrUserOffersNotification.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // convertView is ignored and a new row is inflated on each call, with the ViewHolder
            // lint warning suppressed. Each process method therefore starts from the layout's
            // default visibility, text and colours.
            convertView = mInflater.inflate(R.layout.item_news_offers_v2, null);
            ViewHolder holder;
            holder = new ViewHolder(convertView);
            if (getItem(position).isNews()) {
                processNews(holder, getItem(position).getNotifications(), position);
            } else {
                processOffers(holder, getItem(position).getOffers());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    protected void processOffers(ViewHolder viewHolder, UserReward offer) {
        // strText starts empty, so an offer without an end date shows empty expiry text unless the
        // switch sets its own.
        String strText = "";

        int color = R.color.NewsV2_offers_olderthanweek;
        boolean canExpire = true;
        boolean isBadgeSeen = false;

        viewHolder.newsDesc.setVisibility(View.GONE);
        viewHolder.arrow.setVisibility(View.VISIBLE);
        if (viewHolder.imageNotificationOverlay != null) {
            viewHolder.imageNotificationOverlay.setVisibility(View.VISIBLE);
        }

        viewHolder.offerTitle.setText(offer.getName());
        viewHolder.offerDesc.setText(offer.getDescription());

        // The formatted end date is built first because WITHIN_24HR, WITHIN_WEEK and FAR put it
        // after the "expires" prefix; TODAY, TOMORROW and PASSED replace it with fixed text.
        if (offer.getEndDateTZ() != null) {
            strText = dateUtility.setExpiryDateOnScreen(context,offer.getEndDateTZ(), context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }


        switch (dateUtility.getExpiryDateDifference(context,offer.getEndDateTZ())) {
            case TODAY:
                strText = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                color = R.color.NewsV2_offers_today;
                isBadgeSeen = true;
                break;
            case TOMORROW:
                strText = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
                color = R.color.NewsV2_offers_thisweek;
                isBadgeSeen = true;
                break;
            case WITHIN_24HR:
                strText = context.getString(R.string.str_expires) + strText;
                color = R.color.NewsV2_offers_today;
                isBadgeSeen = true;
                break;
            case WITHIN_WEEK:
                strText = context.getString(R.string.str_expires) + strText;
                color = R.color.NewsV2_offers_thisweek;
                isBadgeSeen = true;
                break;
            case FAR:
                strText = context.getString(R.string.str_expires) + strText;
                color = R.color.NewsV2_offers_olderthanweek;
                isBadgeSeen = true;
                break;
            // Expired offers are the only case with isBadgeSeen false, so they always show the
            // read badge whatever their readAt value.
            case PASSED:
                strText = context.getString(R.string.str_expired);
                color = R.color.NewsV2_text_grey;
                isBadgeSeen = false;
                break;
            // Any other result counts as an offer that cannot expire: canExpire false leaves the
            // date text in its layout colour and without the "expires" prefix.
            default:
                canExpire = false;
                color = R.color.NewsV2_offers_olderthanweek;
                isBadgeSeen = true;
                break;
        }

        // The badge is set before the timezone override below, which changes only the text and the
        // colour, never the badge.
        setBadge(viewHolder.recordStatus, isBadgeSeen, offer);

        // Recompute today/tomorrow by calendar day when the business timezone is used for expiry
        if (context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
            // The override runs only when the end date is non-empty and DateUtility recognises a
            // format for it; otherwise the switch result stands.
            if (offer.getEndDateTZ() != null && !offer.getEndDateTZ().isEmpty() && dateUtility.getFormat(offer.getEndDateTZ()) != null) {
                SimpleDateFormat fmt = new SimpleDateFormat(dateUtility.getFormat(offer.getEndDateTZ()));
                Date date = null;
                try {
                    date = fmt.parse(offer.getEndDateTZ());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Unreadable expiry: compare against today so the text chosen above is kept.
                    date = new Date();
                }
                // Both dates are cut to a dd-MM-yyyy string and parsed back, which drops the time
                // of day, so the difference is a whole number of days in the device's default
                // timezone. E.g. expiry tomorrow at 10:00 and now 22:00 today give 24 hours, not
                // 12.
                SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MM-yyyy");
                String fmtdate = fmtOut.format(date);
                String fmtCurrdate = fmtOut.format(new Date());
                long difference = 0;
                try {
                    difference = fmtOut.parse(fmtdate).getTime() - fmtOut.parse(fmtCurrdate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Integer division. Only a difference of zero (unless already past) or one calendar
                // day overrides the switch result; negative or longer differences keep it.
                long hours = difference / (1000 * 60 * 60);
                // The 12 to 35 hour window covers one calendar day, so a day of 23 or 25 hours
                // still counts as tomorrow.
                if (hours >= 12 && hours < 36) {
                    strText = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
                    color = R.color.NewsV2_offers_thisweek;
                } else if (hours >= 0 && hours < 12 && date.after(new Date())) {
                    strText = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                    color = R.color.NewsV2_offers_today;
                }
            }
        }

        // When canExpire is false, only the strip and the title are coloured.
        setColor(viewHolder, color, canExpire);

        viewHolder.dateTime.setText(strText);
        imageLoader.displayImage(offer.getThumbnail(), viewHolder.imageItem, options);
    }

    /**
     * Shows the unread icon only when the badge counts as seen and the offer has no readAt value;
     * otherwise it shows the read icon, or hides the view when badges are off.
     */
    protected void setBadge(ImageView badgeImage, boolean isBadgeSeen, UserReward offer) {
        if (doShowBadges) {
            if (isBadgeSeen && offer.getReadAt() == null) {
                badgeImage.setImageResource(R.drawable.notification_unread);
            } else {
                badgeImage.setImageResource(R.drawable.notification_read);
            }
        } else {
            badgeImage.setVisibility(View.GONE);
        }
    }

    /**
     * colorId is a colour resource id: it is set as the strip's background resource and resolved
     * to a colour value for the texts.
     */
    protected void setColor(ViewHolder viewHolder, int colorId, boolean setColor) {
        viewHolder.coloredView.setBackgroundResource(colorId);

        viewHolder.offerTitle.setTextColor(context.getResources().getColor(colorId));
        if (setColor) {
            viewHolder.dateTime.setTextColor(context.getResources().getColor(colorId));
        }
    }

    /**
     * Picks the icon from the entry's kind, with any other kind falling back to the news icon, and
     * hides the offer-only views.
     */
    protected void processNews(ViewHolder holder, UserNotification news, int position) {

        if (getItem(position).getKind() == UserNotificationV2.Kind.SYSTEM) {
            holder.imageItem.setImageResource(R.drawable.icon_system_notification);
        } else if (getItem(position).getKind() == UserNotificationV2.Kind.CAMPAIGN) {
            holder.imageItem.setImageResource(R.drawable.icon_campaign);
        } else if (getItem(position).getKind() == UserNotificationV2.Kind.NEWS) {
            holder.imageItem.setImageResource(R.drawable.icon_news);
        } else {
            holder.imageItem.setImageResource(R.drawable.icon_news);
        }

        holder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);
        holder.offerTitle.setVisibility(View.GONE);
        holder.offerDesc.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);
        // newsDesc carries the message only for news; processOffers hides it for offers.
        holder.newsDesc.setText(news.getMessage());
        if (holder.imageNotificationOverlay != null) {
            holder.imageNotificationOverlay.setVisibility(View.GONE);
        }
        try {
            // A date that cannot be converted is printed and leaves the layout's default date
            // text, without stopping the rest of the bind.
            holder.dateTime.setText(dateUtility.convertDate(context, news.getCreatedAt(), context.getResources().getString(R.string.date_UserNotificationFormat)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doShowBadges) {
            // Unread news first shows the unread icon, then the delayed loader replaces it with
            // the read drawable after 1500 ms. readAt is set to an empty string on the in-memory
            // record, and because only null counts as unread, later binds of the same record show
            // read at once.
            if (news.getReadAt() == null) {
                holder.recordStatus.setImageResource(R.drawable.notification_unread);
                imageLoader.displayImage("drawable://" + R.drawable.notification_read, holder.recordStatus, optionsDelayedLoader);
                news.setReadAt("");
            } else {
                holder.recordStatus.setImageResource(R.drawable.notification_read);
            }
        } else {
            holder.recordStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one row's child views; each getView creates a new one, which stores itself as the
     * row's tag.
     */
    protected class ViewHolder {
        public View coloredView;
        public View arrow;

        public TextView offerTitle;
        public TextView offerDesc;
        public TextView newsDesc;

        public TextView dateTime;
        public ImageView imageItem;
        public ImageView imageNotificationOverlay;
        public ImageView recordStatus;

        public ViewHolder(View view) {
            coloredView = view.findViewById(R.id.item_notification_coloredView);
            arrow = view.findViewById(R.id.item_notification_arrow);

            offerTitle = (TextView) view.findViewById(R.id.item_notification_offer_title);
            offerDesc = (TextView) view.findViewById(R.id.item_notification_offer_desc);
            newsDesc = (TextView) view.findViewById(R.id.item_notification_news);


            dateTime = (TextView) view.findViewById(R.id.item_notification_tv_date_time);
            imageItem = (ImageView) view.findViewById(R.id.item_notification_image);
            recordStatus = (ImageView) view.findViewById(R.id.item_notification_status);
            // The overlay is optional in the layout and stays null when it is absent, which is why
            // both process methods check it before use.
            if (view.findViewById(R.id.item_notification_image_overlay) != null) {
                imageNotificationOverlay = (ImageView) view.findViewById(R.id.item_notification_image_overlay);
            }

            view.setTag(this);
        }
    }
}
