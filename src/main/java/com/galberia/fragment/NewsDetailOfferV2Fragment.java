/*
 * Shows one reward passed in as a serialized argument: its image, title, description, a start date
 * if it starts in the future, and an expiry label whose text and colour depend on how soon it
 * ends. The redeem button is hidden once the reward has expired. Tapping it checks for internet
 * access and shows a confirmation dialog, and OK hands the reward to the host activity through
 * INewsDetailOfferV2Fragment. The host must implement that interface, which onAttach enforces with
 * a cast, and the fragment must be created through newInstance so that onCreateView finds its
 * arguments.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galberia.R;
import com.galberia.models.UserReward;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailOfferV2Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Implemented by the host activity. It is called only after the user confirms redemption in
	 * the dialog.
	 */
	public interface INewsDetailOfferV2Fragment {
		void onRedemptionClick(UserReward userReward);
	}

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected LinearLayout offerImageContainer;
	protected View buttonRedeem, view;
	protected ImageView offersImage;
	protected TextView txtOffersTitle;
	protected TextView txtOffersDateTime;
	protected TextView txtOffersDesc;
	protected UserReward userReward;
	/**
	 * Stays false when the reward has no start date, which keeps the start-date row hidden.
	 */
	protected boolean isFutureDate;
	protected TextView txtOffersStartDateTime;
	protected INewsDetailOfferV2Fragment iNewsDetailOfferV2Fragment = null;
	protected DateUtility dateUtility = null;
	protected Activity context = null;
    protected Dialogs mDialog;

	private static final String DESCRIBABLE_KEY = "userReward_key";

	/**
	 * The reward travels in the fragment arguments, which onCreateView reads back without a null
	 * check, so building the fragment with its plain constructor fails there.
	 */
	public static NewsDetailOfferV2Fragment newInstance(UserReward userReward) {
		NewsDetailOfferV2Fragment fragment = new NewsDetailOfferV2Fragment();
		Bundle args = new Bundle();
		args.putSerializable(DESCRIBABLE_KEY, userReward);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);
		context = getActivity();
		dateUtility = new DateUtility(context);
		userReward = (UserReward) getArguments().getSerializable(DESCRIBABLE_KEY);
		imageLoader = ImageLoader.getInstance();
		// Caches images in memory and on disk and shows the default icon both for an empty URI and
		// for a failed load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheOnDisc(true).build();
		buttonRedeem = view.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
		offersImage = (ImageView) view.findViewById(R.id.fragment_newsdetailv2_pic);
		txtOffersTitle = (TextView) view.findViewById(R.id.fragment_newsdetailv2_title);
		txtOffersDesc = (TextView) view.findViewById(R.id.fragment_newsdetailv2_desc);
		txtOffersDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_date);
		// The image container is optional in the layout. When it is present, the scale type is
		// chosen after the bitmap loads by comparing it with the container's measured size.
		if (view.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
			offerImageContainer = (LinearLayout) view.findViewById(R.id.fragment_newsdetailv2_pic_container);
			imageLoader.displayImage(userReward.getThumbnail(), offersImage, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null || imageUri == null || imageUri.length() == 0)
						return;
					// Skips resizing if the fragment has been detached, since getString below
					// needs an attached fragment.
					if (getActivity() != null && isAdded()) {
						final int imageWidth = loadedImage.getWidth();
						final int imageHeight = loadedImage.getHeight();
						final int containerHeight = offerImageContainer.getHeight();
						final int containerWidth = offerImageContainer.getWidth();
						// Example: an 800x600 bitmap in an 800x600 container gets FIT_XY, while
						// any mismatch such as 800x600 in 720x400 gets CENTER_CROP. A URI
						// containing the thumbnail name resource then overrides either choice with
						// CENTER_INSIDE.
						if (imageWidth != containerWidth || imageHeight != containerHeight) {

							offersImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else {
							offersImage.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						if (imageUri.contains(getString(R.string.str_galberia_thumb_image_name))) {
							offersImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
					}
					// Displays the image again under the scale type just set. There is no listener
					// on this call, so the callback does not fire a second time.
					imageLoader.displayImage(userReward.getThumbnail(), offersImage, options);
				}
			});
		} else {
			imageLoader.displayImage(userReward.getThumbnail(), offersImage, options);
		}
		txtOffersTitle.setText(userReward.getName());
		txtOffersDesc.setText(userReward.getDescription());
		String strDate = "";
		// The fallback colour, kept only if no switch case below assigns one.
		int colorId = R.color.NewsV2_offers_olderthanweek;
		if (userReward.getStartDateTZ() != null) {
			isFutureDate = dateUtility.isFutureDate(context, userReward.getStartDateTZ());
		}
		if (isFutureDate) {
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				String startDate = "";
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.VISIBLE);
				if (userReward.getStartDateTZ() != null) {
					startDate = dateUtility.setStartDateOnScreen(userReward.getStartDateTZ(),
							context.getString(R.string.date_offersExpiryTimeFormat));
					txtOffersStartDateTime.setText(getResources().getString(R.string.str_offers_start_date, startDate));
				}
			}
		} else {
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.GONE);
			}
		}
		// Made visible first so that only the PASSED case hides it.
		buttonRedeem.setVisibility(View.VISIBLE);
		txtOffersDateTime.setVisibility(View.VISIBLE);
		// Each DateUtility category sets both label and colour. FAR, WITHIN_24HR and WITHIN_WEEK
		// show the formatted end date, TODAY and TOMORROW show fixed words, and PASSED shows the
		// expired text and removes the redeem button.
		switch (dateUtility.getExpiryDateDifference(context, userReward.getEndDateTZ())) {
			case FAR:
				strDate = context.getString(R.string.str_expires) + dateUtility.setExpiryDateOnScreen(context,
						userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
				colorId = R.color.NewsV2_offers_olderthanweek;
				break;
			case WITHIN_24HR:
				strDate = context.getString(R.string.str_expires) + dateUtility.setExpiryDateOnScreen(context,
						userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
				colorId = R.color.NewsV2_offers_today;
                break;
			case TODAY:
				strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
				colorId = R.color.NewsV2_offers_today;
                break;
			case TOMORROW:
				strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
				colorId = R.color.NewsV2_offers_thisweek;
                break;
			case WITHIN_WEEK:
				strDate = context.getString(R.string.str_expires) + dateUtility.setExpiryDateOnScreen(context,
						userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
				colorId = R.color.NewsV2_offers_thisweek;
				break;
			case PASSED:
				strDate = context.getString(R.string.str_expired);
				colorId = R.color.NewsV2_text_grey;
				buttonRedeem.setVisibility(View.GONE);
				break;
		}

		// Recompute today/tomorrow labels by calendar day when business timezone is used for expiry
		if (context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
			// Skipped when the end date is empty or DateUtility cannot name a format for it,
			// leaving the switch result as it is.
			if (userReward.getEndDateTZ() != null && !userReward.getEndDateTZ().isEmpty() && dateUtility.getFormat(userReward.getEndDateTZ()) != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(dateUtility.getFormat(userReward.getEndDateTZ()));
				Date date = null;
				try {
					date = sdf.parse(userReward.getEndDateTZ());
				} catch (ParseException e) {
					e.printStackTrace();
					// Unreadable expiry: compare against today so the text chosen above is kept.
					date = new Date();
				}
				// Formatting both dates as day-month-year and parsing them back drops the time of
				// day, so the difference below is a whole number of local calendar days in
				// milliseconds.
				SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MM-yyyy");
				String expDate = serverFormat.format(date);
				String currDate = serverFormat.format(new Date());
				long hoursDiff;
				// If either parse fails, the difference stays 0 and the Today check below decides
				// alone.
				long different = 0;
				try {
					different = serverFormat.parse(expDate).getTime() - serverFormat.parse(currDate).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Example: expiry tomorrow at 09:00 and now today at 22:00 both become midnights
				// one day apart, giving 86,400,000 ms, which is 24 hours, so the label is
				// Tomorrow.
				hoursDiff = different / (60 * 60 * 1000);
				// 24 hours means Tomorrow and 0 hours means Today, unless the expiry has already
				// passed. Any other difference keeps the label and colour from the switch.
				if (hoursDiff > 0 && hoursDiff <= 24){
					strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
					colorId = R.color.NewsV2_offers_thisweek;
				} else if (hoursDiff == 0 && date.after(new Date())) {
					strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
					colorId = R.color.NewsV2_offers_today;
				}

			}
		}

		setDateTimeTextColor(strDate, colorId);
		buttonRedeem.setOnClickListener(this);
		return view;
	}

	protected void setDateTimeTextColor(String strDate, int colorId) {
		// Resolves the resource id to an actual colour before applying it. Passing the id straight
		// to setTextColor would treat the id itself as a colour value.
		txtOffersDateTime.setTextColor(context.getResources().getColor(colorId));
		txtOffersDateTime.setText(strDate);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface throws ClassCastException here, when the
		// fragment attaches.
		iNewsDetailOfferV2Fragment = (INewsDetailOfferV2Fragment) activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fragment_newsdetailv2_btnRedeem) {
			try {
				// Without internet access a Crouton notice is shown instead of the dialog. Any
				// exception raised on this path is printed and swallowed.
				if (Util.hasInternetAccess(getActivity())) {
					confirmRedeem(userReward);
				} else {
					CroutonUtility.showCustomCroutonView(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * OK forwards the reward to the host and ignores the dialog's input value. Cancel does
	 * nothing.
	 */
	protected void confirmRedeem(final UserReward userReward) {
		mDialog = new Dialogs(getActivity());
		mDialog.showDialog(getString(R.string.str_redeem), getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String inputValue) {
				iNewsDetailOfferV2Fragment.onRedemptionClick(userReward);
			}

			@Override
			public void onCancelListner() {

			}
		});
	}
	
}
