/*
 * Builds the detail screen for one reward, which it reads from the fragment arguments. It loads
 * the picture and picks a scale type from the image and container sizes. It shows a start date
 * when the reward has not started yet, and picks the expiry text and colour from the expiry
 * category that DateUtility returns. When the business-timezone setting is on, Today or Tomorrow
 * is decided again by calendar day. Every branch ends in setDateTimeTextColor, and the redeem
 * button is hidden once the reward has expired.
 */
package com.galberia.continental.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galberia.continental.R;
import com.galberia.fragment.NewsDetailOfferV2Fragment;
import com.galberia.models.UserReward;
import com.galberia.utilities.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomNewsDetailOfferV2Fragment extends NewsDetailOfferV2Fragment {

	private static final String DESCRIBABLE_KEY = "userReward_key";

	/**
	 * Use this factory, because onCreateView reads the reward from the arguments under this key. A
	 * plain constructor leaves getArguments() null and onCreateView fails.
	 */
	public static NewsDetailOfferV2Fragment newInstance(UserReward userReward) {
		NewsDetailOfferV2Fragment myFragment = new CustomNewsDetailOfferV2Fragment();
		Bundle args = new Bundle();
		args.putSerializable(DESCRIBABLE_KEY, userReward);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);

		context = getActivity();
		dateUtility = new DateUtility(context);
		userReward = (UserReward) getArguments().getSerializable(DESCRIBABLE_KEY);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.icon_image_loader)
				.showImageForEmptyUri(R.drawable.icon_image_loader)
				.showImageOnFail(R.drawable.icon_image_loader)
				.cacheOnDisc(true)
				.build();

		buttonRedeem = view.findViewById(R.id.fragment_newsdetailv2_btnRedeem);

		offersImage = (ImageView) view.findViewById(R.id.fragment_newsdetailv2_pic);
		txtOffersTitle = (TextView) view.findViewById(R.id.fragment_newsdetailv2_title);
		txtOffersDesc = (TextView) view.findViewById(R.id.fragment_newsdetailv2_desc);
		txtOffersDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_date);

		// The container is optional in the layout. Only when it is present does the loader get a
		// listener that fits the picture to it.
		if (view.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {

			offerImageContainer = (LinearLayout) view.findViewById(R.id.fragment_newsdetailv2_pic_container);
			imageLoader.displayImage(userReward.getThumbnail(), offersImage, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if ((loadedImage != null) && (imageUri != null) && (imageUri.length() != 0)) {
						// Only touch the views while the fragment is still attached
						if(getActivity() != null && isAdded() ) {
							int imageWidth = loadedImage.getWidth();
							int imageHeight = loadedImage.getHeight();

							int linearlayoutimageContHeight = offerImageContainer.getHeight();
							int linearlayoutimageContWidth = offerImageContainer.getWidth();

							//if downloaded image h,w = container h,w
							if (imageWidth == linearlayoutimageContWidth &&
									imageHeight == linearlayoutimageContHeight) {
								offersImage.setScaleType(ImageView.ScaleType.FIT_XY);
							} else {
								offersImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}

							//Override for thumbnail
							if (imageUri.contains(getString(R.string.str_galberia_thumb_image_name))) {
								offersImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
						}
						imageLoader.displayImage(userReward.getThumbnail(), offersImage, options);
					}
				}
			});
		} else {
			imageLoader.displayImage(userReward.getThumbnail(), offersImage, options);
		}

		txtOffersTitle.setText(userReward.getName());
		txtOffersDesc.setText(userReward.getDescription());

		//Set text colour of TitleTextView
		txtOffersTitle.setTextColor(context.getResources().getColor(R.color.black));

		// expiry text and its colour resource
		String strDate = "";
		int mColor_id = R.color.NewsV2_offers_today;

		// With no start date the call is skipped, and isFutureDate keeps whatever value the field
		// already holds.
		if (userReward.getStartDateTZ() != null) {
			isFutureDate = dateUtility.isFutureDate(context, userReward.getStartDateTZ());
		}

		if (isFutureDate) {
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.VISIBLE);
				if (userReward.getStartDateTZ() != null) {
					String startDate = dateUtility.setStartDateOnScreen(userReward.getStartDateTZ(), context.getString(R.string.date_offersExpiryTimeFormat));
					txtOffersStartDateTime.setText(getResources().getString(R.string.str_offers_start_date, startDate));
				}
			}
		} else {
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.GONE);
			}

		}

		buttonRedeem.setVisibility(View.VISIBLE);
		txtOffersDateTime.setVisibility(View.VISIBLE);

		// Both TODAY and WITHIN_24HR show the Today text. Any other category keeps the empty text
		// and uses the older-than-week colour.
		switch (dateUtility.getExpiryDateDifference(context, userReward.getEndDateTZ())) {
			case PASSED:
				strDate = context.getString(R.string.str_expired);
				mColor_id = R.color.NewsV2_text_grey;
				buttonRedeem.setVisibility(View.GONE);
				break;
			case FAR:
				strDate = context.getString(R.string.str_expires) +
						dateUtility.setExpiryDateOnScreen(context, userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
				mColor_id = R.color.NewsV2_offers_olderthanweek;
				break;
			case TODAY:
				strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
				mColor_id = R.color.NewsV2_offers_today;
				break;
			case TOMORROW:
				strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
				mColor_id = R.color.NewsV2_offers_thisweek;
				break;
			case WITHIN_WEEK:
				strDate = context.getString(R.string.str_expires) +
						dateUtility.setExpiryDateOnScreen(context, userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
				mColor_id = R.color.NewsV2_offers_thisweek;
				break;
			case WITHIN_24HR:
				strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
				mColor_id = R.color.NewsV2_offers_today;
				break;
			default:
				mColor_id = R.color.NewsV2_offers_olderthanweek;
				break;

		}

		/** Compare the expiry date with the current date by calendar day */
		if ((context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry))) {
			if (userReward.getEndDateTZ() != null) {
				if (!userReward.getEndDateTZ().isEmpty() && dateUtility.getFormat(userReward.getEndDateTZ()) != null) {

					// The input pattern is whatever DateUtility detects for this string. If that
					// pattern cannot read it, the fallback date is now.
					SimpleDateFormat fmtIn = new SimpleDateFormat(dateUtility.getFormat(userReward.getEndDateTZ()));
					Date date = null;
					try {
						date = fmtIn.parse(userReward.getEndDateTZ());

					} catch (ParseException e) {
						e.printStackTrace();
						// Unreadable expiry: compare against today so the text chosen above is kept.
						date = new Date();
					}

					// Formatting and then parsing back to day-month-year drops the time of day, so
					// both dates become local midnight. For example, expiry tomorrow at 14:00 and
					// now today at 09:00 give a difference of 24 hours.
					SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MM-yyyy");
					String expDate = fmtOut.format(date);
					String currDate = fmtOut.format(new Date());

					// If parsing back fails, the difference stays 0 and is treated as the same
					// day.
					long different = 0;
					try {
						different = fmtOut.parse(expDate).getTime() - fmtOut.parse(currDate).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long secondsInMilli = 1000;
					long minutesInMilli = secondsInMilli * 60;
					long hoursInMilli = minutesInMilli * 60;

					// Example: one calendar day ahead gives 24 hours and shows Tomorrow; the same
					// day gives 0 and shows Today, unless the expiry has already passed.
					long hoursDiff = different / hoursInMilli;

					// Exactly one calendar day ahead always shows Tomorrow. The same day shows
					// Today only while the expiry is still in the future. Two or more days ahead,
					// or a day already past, keeps the text chosen by the switch.
					if (hoursDiff <= 24 && hoursDiff > 0) {
						strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
						mColor_id = R.color.NewsV2_offers_thisweek;
						setDateTimeTextColor(strDate, mColor_id);
					} else if (hoursDiff == 0 && date.after(new Date())) {
						strDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
						mColor_id = R.color.NewsV2_offers_today;
						setDateTimeTextColor(strDate, mColor_id);
					} else {
						setDateTimeTextColor(strDate, mColor_id);
					}

				} else {
					setDateTimeTextColor(strDate, mColor_id);
				}
			} else {
				setDateTimeTextColor(strDate, mColor_id);
			}
		} else {
			setDateTimeTextColor(strDate, mColor_id);
		}

		// The redeem click goes to this fragment's inherited click handler.
		buttonRedeem.setOnClickListener(this);

		return view;
	}
}
