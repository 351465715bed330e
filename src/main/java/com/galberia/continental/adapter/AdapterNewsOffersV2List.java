/*
 * Binds a mixed list of offer and news entries to rows of a single layout for an Android list
 * view. getView inflates a row, wraps its views in a ViewHolder and passes it to processOffers or
 * processNews, depending on the entry's isNews flag. Offers get an expiry label, a colour and a
 * read badge; news gets a kind icon, a creation date, a badge and an edit/delete control. The
 * section headers assume that all offers come before all news. Deleting news runs a confirm
 * dialog, then a Volley request under a progress dialog, and on success removes the entry from the
 * shared list or on failure shows an error alert.
 */
package com.galberia.continental.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.continental.R;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NewsDeleteRequest;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterNewsOffersV2List extends BaseAdapter {

    /**
     * Edit mode is shared by every news row, so one tap on any row's edit button flips it for all
     * rows and the next redraw shows or hides every delete icon together.
     */
    private boolean isEditClick = false;
    protected ArrayList<UserNotificationV2> arrUserOffersNotification;
    protected LayoutInflater mInflater;
    protected DateUtility dateUtility = null;
    protected Context context;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsDelayedLoader;
    private boolean doShowBadges = false;
    private ProgressDialog mProgressDialog = null;
    protected NewsDeleteRequest lRequest;

    public AdapterNewsOffersV2List(ArrayList<UserNotificationV2> arrStoreLocations, Context context) {
        // The caller's list reference is kept as is, so removeItemFromList and addItemFromList
        // change the very list the caller passed in.
        this.arrUserOffersNotification = arrStoreLocations;
        this.mInflater = LayoutInflater.from(context);

        this.imageLoader = ImageLoader.getInstance();
        // Offer thumbnails are cached in memory and on disk, and the loader icon stands in while
        // loading, for a missing URL and after a failed load.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnLoading(R.drawable.icon_image_loader)
                .showImageForEmptyUri(R.drawable.icon_image_loader)
                .showImageOnFail(R.drawable.icon_image_loader)
                .cacheOnDisc(true)
                .build();
        // Used only for the badge image in processNews; it waits 1500 ms before loading.
        this.optionsDelayedLoader = new DisplayImageOptions.Builder().delayBeforeLoading(1500).build();

        this.context = context;
        // When this resource flag is false, every row hides its read/unread badge view.
        this.doShowBadges = context.getResources().getBoolean(R.bool.doShowBadges);
        dateUtility = new DateUtility(context);
    }

    public ArrayList<UserNotificationV2> getItemList() {
        return arrUserOffersNotification;
    }

    /**
     * Returns the removed entry and redraws, or, for an out-of-range index, logs the exception,
     * returns null and leaves the list unchanged.
     */
    public UserNotificationV2 removeItemFromList(int index) {
        UserNotificationV2 lItem = null;
        try {
            lItem = this.arrUserOffersNotification.get(index);
            this.arrUserOffersNotification.remove(index);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            lItem = null;
        }
        return lItem;
    }

    /**
     * An index outside 0..size throws inside the try, which is logged, and the list stays as it
     * was.
     */
    public void addItemFromList(int index, UserNotificationV2 object) {
        try {
            this.arrUserOffersNotification.add(index, object);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows instead of an exception.
        int lCount = 0;
        try {
            lCount = this.arrUserOffersNotification.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lCount;
    }

    @Override
    public UserNotificationV2 getItem(int position) {
        // An out-of-range position returns null; the process methods then throw, and getView's
        // catch returns the inflated row with only its layout defaults.
        UserNotificationV2 lItem = null;
        try {
            lItem = this.arrUserOffersNotification.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lItem;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A fresh row is inflated on every call and the recycled convertView is discarded, so
            // no state from an earlier row carries over.
            convertView = this.mInflater.inflate(R.layout.item_news_offers_v2, null);
            ViewHolder viewHolder = new ViewHolder(convertView);

            if (getItem(position).isNews()) {
                processNews(viewHolder, getItem(position).getNotifications(), position);
            } else {
                processOffers(viewHolder, getItem(position).getOffers());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Process the list item for an offer.
     *
     * @param holder   {@link ViewHolder} instance
     * @param itemData {@link UserReward} instance
     */
    protected void processOffers(ViewHolder holder, final UserReward itemData) {
        // The row layout holds both offer and news views; an offer hides the news text and edit
        // button and shows the arrow and, when present, the overlay.
        holder.newsDesc.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.VISIBLE);
        holder.NewsV2_edit.setVisibility(View.GONE);
        if (holder.imageNotificationOverlay != null) {
            holder.imageNotificationOverlay.setVisibility(View.VISIBLE);
        }

        holder.offerTitle.setText(itemData.getName());
        holder.offerDesc.setText(itemData.getDescription());

        // Stays empty when there is no end date, so the cases below that append the date then only
        // show the expires label.
        String expiryDate = "";
        if (itemData.getEndDateTZ() != null) {
            expiryDate = dateUtility.setExpiryDateOnScreen(context, itemData.getEndDateTZ(), context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }

        int currentColorRes = R.color.NewsV2_offers_olderthanweek;
        boolean applyColorToExpiry = true;

        // Picks label, colour and badge from the bucket DateUtility assigns to the end date; for
        // example WITHIN_WEEK gives the expires label plus the formatted date in the this-week
        // colour, while TOMORROW and TODAY replace the date with a word. Only PASSED forces the
        // read badge, and only the default case leaves the expiry text uncoloured.
        switch (dateUtility.getExpiryDateDifference(context, itemData.getEndDateTZ())) {
            case FAR:
                expiryDate = context.getString(R.string.str_expires) + expiryDate;
                currentColorRes = R.color.NewsV2_offers_olderthanweek;
                setBadge(holder.recordStatus, true, itemData);
                break;

            case WITHIN_WEEK:
                expiryDate = context.getString(R.string.str_expires) + expiryDate;
                currentColorRes = R.color.NewsV2_offers_thisweek;
                setBadge(holder.recordStatus, true, itemData);
                break;

            case WITHIN_24HR:
                expiryDate = context.getString(R.string.str_expires) + expiryDate;
                currentColorRes = R.color.NewsV2_offers_today;
                setBadge(holder.recordStatus, true, itemData);
                break;

            case TOMORROW:
                expiryDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
                currentColorRes = R.color.NewsV2_offers_thisweek;
                setBadge(holder.recordStatus, true, itemData);
                break;

            case TODAY:
                expiryDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                currentColorRes = R.color.NewsV2_offers_today;
                setBadge(holder.recordStatus, true, itemData);
                break;

            case PASSED:
                expiryDate = context.getString(R.string.str_expired);
                currentColorRes = R.color.NewsV2_text_grey;
                setBadge(holder.recordStatus, false, itemData);
                break;

            default:
                currentColorRes = R.color.NewsV2_offers_olderthanweek;
                applyColorToExpiry = false;
                setBadge(holder.recordStatus, true, itemData);
                break;

        }

        // code for setting expiry check through business time zone.

        if (context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
            // Overrides the label and colour from the switch, but never the badge or
            // applyColorToExpiry. An empty, null or unmatched end date skips it.
            if (itemData.getEndDateTZ() != null && !itemData.getEndDateTZ().isEmpty() && dateUtility.getFormat(itemData.getEndDateTZ()) != null) {
                // The pattern is whichever one DateUtility matches for this string, so the same
                // string is parsed with its own format.
                SimpleDateFormat givenFormat = new SimpleDateFormat(dateUtility.getFormat(itemData.getEndDateTZ()));
                Date dateObj = null;
                try {
                    dateObj = givenFormat.parse(itemData.getEndDateTZ());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Unreadable expiry: compare against today so the text chosen above is kept.
                    dateObj = new Date();
                }

                // Formatting to day-month-year and parsing back drops the time of day, leaving
                // both dates at local midnight so that their difference counts whole calendar
                // days.
                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MM-yyyy");
                String endDate = requiredFormat.format(dateObj);
                String currentDate = requiredFormat.format(new Date());


                long different = 0;
                try {
                    Date expDateObj = requiredFormat.parse(endDate);
                    Date currentDateObj = requiredFormat.parse(currentDate);
                    different = expDateObj.getTime() - currentDateObj.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long hoursInMillis = 3600000L;
                // Example: an end of tomorrow at 09:00 with now at 22:00 becomes two midnights one
                // day apart, 86400000 ms, which is 24 hours, so the row reads Tomorrow; across a
                // daylight-saving change it comes to 23 or 25.
                long hoursDifference = different / hoursInMillis;
                // Only a difference of zero (today, unless already past) or of one day, allowing a
                // daylight-saving hour, changes the result; any other value keeps what the switch chose.
                if (hoursDifference > 0 && hoursDifference <= 25) {
                    expiryDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
                    currentColorRes = R.color.NewsV2_offers_thisweek;
                } else if (hoursDifference == 0 && dateObj.after(new Date())) {
                    expiryDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                    currentColorRes = R.color.NewsV2_offers_today;
                }
            }

        }
        // Runs after the timezone block, so its colour, when it set one, is what gets applied.
        setColor(holder, currentColorRes, applyColorToExpiry);
        holder.dateTime.setText(expiryDate);

        // The OFFERS header shows only on the row whose offer id equals that of entry 0, so offers
        // are expected to start the list.
        if (getItem(0).getOffers().getId() == itemData.getId()) {
            holder.header_layout.setVisibility(View.VISIBLE);
            holder.headerText.setText("OFFERS");
        } else {
            holder.header_layout.setVisibility(View.GONE);
            // This branch also hides the header text, whereas the news branch hides only the
            // header layout.
            holder.headerText.setVisibility(View.GONE);
        }
        // The thumbnail loads asynchronously with the cached options, so the loader icon shows
        // until it arrives.
        imageLoader.displayImage(itemData.getThumbnail(), holder.imageItem, options);
    }

    /**
     * Set the badge if read or unread based on the given flag
     *
     * @param recordStatus
     * @param isRead
     * @param itemData
     */
    protected void setBadge(ImageView recordStatus, boolean isRead, UserReward itemData) {
        // With isRead true the badge follows readAt: null shows unread and any other value shows
        // read; with false, as for expired offers, it always shows read. With badges off the view
        // is hidden.
        if (doShowBadges) {
            if (isRead && itemData.getReadAt() == null) {
                recordStatus.setImageResource(R.drawable.notification_unread);
            } else {
                recordStatus.setImageResource(R.drawable.notification_read);
            }
        } else {
            recordStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the colours for the various views
     *
     * @param holder
     * @param colorRes
     * @param applyColorToExpiry
     */
    protected void setColor(ViewHolder holder, int colorRes, boolean applyColorToExpiry) {
        // colorRes is a colour resource id; the strip takes it directly as a background, while the
        // text views need it resolved to a colour value first.
        holder.coloredView.setBackgroundResource(colorRes);
        holder.offerTitle.setTextColor(context.getResources().getColor(colorRes));
        if (applyColorToExpiry) {
            holder.dateTime.setTextColor(context.getResources().getColor(colorRes));
        }
    }


    /**
     * Process the notification item for news.
     *
     * @param holder   {@link ViewHolder} instance
     * @param itemData {@link UserNotification} instance
     */
    protected void processNews(ViewHolder holder, final UserNotification itemData, final int position) {
        // Any kind other than SYSTEM or CAMPAIGN, NEWS included, gets the news icon.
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

        // Hides the offer-only views and shows the edit button that drives the shared edit mode.
        holder.offerTitle.setVisibility(View.GONE);
        holder.offerDesc.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);
        holder.NewsV2_edit.setVisibility(View.VISIBLE);


        holder.newsDesc.setText(itemData.getMessage());

        if (holder.imageNotificationOverlay != null) {
            holder.imageNotificationOverlay.setVisibility(View.GONE);
        }

        // getSizeOfOffers counts the offers, which is the index of the first news entry when every
        // offer precedes every news entry; for example 3 offers followed by news puts the NEWS
        // header on entry 3.
        if (getItem(getSizeOfOffers()).getNotifications().getId().equals(itemData.getId())) {
            holder.header_layout.setVisibility(View.VISIBLE);
            holder.headerText.setText("NEWS");
        } else {
            holder.header_layout.setVisibility(View.GONE);
        }
        try {
            // A failed conversion is logged and leaves the date text as the layout had it.
            String expiryDate = dateUtility.convertDate(context, itemData.getCreatedAt(), context.getResources().getString(R.string.date_UserNotificationFormat));
            holder.dateTime.setText(expiryDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doShowBadges) {
            // An unread entry shows the unread icon, then gets a non-null readAt so the next
            // redraw of this row shows it as read; the badge view is also reloaded through the
            // image loader with the delayed options.
            if (itemData.getReadAt() == null) {
                holder.recordStatus.setImageResource(R.drawable.notification_unread);
                imageLoader.displayImage("drawable://2130837847", holder.recordStatus, optionsDelayedLoader);
                itemData.setReadAt("");
            } else {
                holder.recordStatus.setImageResource(R.drawable.notification_read);
            }
        } else {
            holder.recordStatus.setVisibility(View.GONE);
        }
        // Each bound row gets its own listener; toggling calls notifyDataSetChanged, which rebinds
        // every visible row so all edit labels and delete icons switch together.
        holder.NewsV2_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditClick = !isEditClick;
                notifyDataSetChanged();
            }
        });

        if (isEditClick) {
            holder.NewsV2_edit.setText(R.string.str_news_done);
            holder.img_news_delete.setVisibility(View.VISIBLE);
        } else {
            holder.NewsV2_edit.setText(R.string.str_news_edit);
            holder.img_news_delete.setVisibility(View.GONE);
        }

        // itemData and position are captured when the row is bound and carried through the dialog
        // to the delete request.
        holder.img_news_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showConfirmAlertDialog(context, context.getString(R.string.str_delete_confirm), context.getString(R.string.str_delete_news_message), itemData, position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts entries whose isNews is false with a full pass over the list on every call, so each
     * news row drawn costs one scan.
     */
    private int getSizeOfOffers() {
        int size = 0;
        for (int k = 0; k < arrUserOffersNotification.size(); k++) {
            if (!arrUserOffersNotification.get(k).isNews())
                size++;
        }
        return size;

    }

    /**
     * Only OK deletes and Cancel just closes; with keys swallowed and cancelling off, one of the
     * two buttons must be pressed to close the dialog.
     */
    public void showConfirmAlertDialog(Context ctx, String title, String message, final UserNotification userNotification, final int position) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);

        // Setting Dialog Title
        alertBuilder.setTitle(title);

        // Setting Dialog Message
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            deleteNews(userNotification, position);
                            // The analytics event is sent as soon as deleteNews returns, that is
                            // once the request is queued or skipped, before any server reply; an
                            // exception here is silently dropped.
                            Analytic.sendEvent(context.getString(R.string.ga_Screen_Notifications),
                                    context.getString(R.string.ga_event_DeleteNews),
                                    context.getString(R.string.ga_event_DeleteNews),
                                    context.getString(R.string.ga_action_NewsDeletionSuccess), null);
                        } catch (Exception e) {
                        }


                    }
                });

        alertBuilder.setNegativeButton(context.getString(R.string.str_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Consume all key events so the dialog cannot be dismissed with keys
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.create().show();
    }

    /**
     * Without internet access nothing is sent and no dialog appears. Otherwise a non-cancelable
     * progress dialog covers the request; both listeners dismiss it first, then success removes
     * the row at the bound position and failure shows CustomVolleyError's message.
     */
    protected void deleteNews(final UserNotification userNotification, final int position) {
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                removeItemFromList(position);
            }
        };


        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showAlertDialog(context,null,new CustomVolleyError(error).getErrorMessage(),null);
            }
        };
        if (Util.hasInternetAccess(context)) {
            showProgressDialog("", context.getString(R.string.loading_wait_message), false);
            RequestQueue queue = MyVolley.getRequestQueue();

            // The request is kept in lRequest, which each new delete replaces.
            lRequest = new NewsDeleteRequest(context, userNotification.getId(), onSuccess, onError);
            queue.add(lRequest);
        }
    }

    /**
     * A null listener is replaced by one that only dismisses, so the OK button closes the dialog
     * in every case.
     */
    public void showAlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);

        // Setting Dialog Title
        alertBuilder.setTitle(title);

        // Setting Dialog Message
        alertBuilder.setMessage(message);

        // Setting Positive Button
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        // Consume all key events so the dialog cannot be dismissed with keys
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(ctx.getString(R.string.ok), onClickListener);

        alertBuilder.create().show();
    }

    /**
     * Closing any earlier progress dialog first keeps at most one on screen; the dialog is
     * indeterminate, and a failure to show it is only logged.
     */
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(context, title, message, true, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        try {
            // Does nothing when there is no dialog or it is already closed, so both Volley
            // listeners can call it without checks.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View holder for this page
     */

    protected class ViewHolder {
        public View coloredView;
        public View arrow;
        public TextView offerTitle;
        public TextView offerDesc;
        public TextView newsDesc;
        public TextView dateTime;
        public TextView headerText;

        public TextView NewsV2_edit;
        public RelativeLayout header_layout;
        public ImageView img_news_delete;
        public ImageView imageItem;
        public ImageView recordStatus;
        public ImageView imageNotificationOverlay;

        /**
         * Looks up every row view once. The overlay is optional and stays null when the layout
         * lacks it, which is why both process methods check it before use. The holder is stored as
         * the row's tag, though getView builds a new one on every call.
         */
        public ViewHolder(View view) {
            this.coloredView = view.findViewById(R.id.item_notification_coloredView);
            this.arrow = view.findViewById(R.id.item_notification_arrow);
            this.offerTitle = (TextView) view.findViewById(R.id.item_notification_offer_title);
            this.offerDesc = (TextView) view.findViewById(R.id.item_notification_offer_desc);
            this.newsDesc = (TextView) view.findViewById(R.id.item_notification_news);
            this.dateTime = (TextView) view.findViewById(R.id.item_notification_tv_date_time);
            this.headerText = (TextView) view.findViewById(R.id.item_notification_offer_header);

            this.header_layout = (RelativeLayout) view.findViewById(R.id.header_layout);
            this.img_news_delete = (ImageView) view.findViewById(R.id.img_news_delete);

            this.NewsV2_edit = (TextView) view.findViewById(R.id.NewsV2_edit);

            this.imageItem = (ImageView) view.findViewById(R.id.item_notification_image);
            this.recordStatus = (ImageView) view.findViewById(R.id.item_notification_status);

            if (view.findViewById(R.id.item_notification_image_overlay) != null) {
                this.imageNotificationOverlay = (ImageView) view.findViewById(R.id.item_notification_image_overlay);
            }

            view.setTag(this);
        }
    }
}
