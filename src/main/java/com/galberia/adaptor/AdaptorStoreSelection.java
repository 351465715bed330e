/*
 * Adapts a list of store locations for a list view using two lists: the full set handed to the
 * parent, and a separate published list that getCount, getItem and getView read. The filter
 * searches the full set by name or address and sorts the matches by name. With no search text it
 * sorts every store by distance and moves the pinned favourites to the front. publishResults
 * replaces the published list, tells an optional PublishFilterResults listener and refreshes the
 * view, while favourites are picked once, at construction, from the first published list.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdaptorStoreSelection extends StoreListAdapter implements
		Filterable {

	/**
	 * The list the view shows; it starts as a copy of the published list and is replaced by each
	 * filter result, so it can differ from the inherited full list that filtering searches.
	 */
	protected ArrayList<BusinessLocation> mPublishArrStoreLocations;
	protected StoreListFilter mStoreListFilter;

	/**
	 * Favourites taken in order from the initial published list; getView shows the star only for
	 * these, and the empty-search filter pins them to the top.
	 */
	protected ArrayList<BusinessLocation> favItemsList;

	protected Context mContext;

	public AdaptorStoreSelection(ArrayList<BusinessLocation> arrStoreLocations,
			ArrayList<BusinessLocation> arrPublishStoreLocations, Context c) {
		super(arrStoreLocations, c);
		mContext = c;
		// Called from the constructor, so a subclass override runs before the subclass's own
		// constructor body and can replace or skip this setup.
		perfromOtherInitializations(arrPublishStoreLocations);
	}

	protected void perfromOtherInitializations(
			ArrayList<BusinessLocation> publishArrStoreLocations) {
		// Copies into a new list so that adding or removing items in the caller's list does not
		// change what the adapter shows.
		mPublishArrStoreLocations = new ArrayList<BusinessLocation>();
		mPublishArrStoreLocations.addAll(publishArrStoreLocations);

		// at most three favourites are pinned to the top of the list
		favItemsList = new ArrayList<BusinessLocation>();
		// Scans in order and stops once three favourites are found; with favourites at positions
		// 1, 4, 6 and 9, only the first three are kept.
		for (int i = 0; i < mPublishArrStoreLocations.size()
				&& favItemsList.size() < 3; i++) {
			if (mPublishArrStoreLocations.get(i).isFav()) {
				favItemsList.add(mPublishArrStoreLocations.get(i));
			}
		}
	}

	/**
	 * @return the publishFilterResults
	 */
	public PublishFilterResults getPublishFilterResults() {
		return publishFilterResults;
	}

	/**
	 * @param publishFilterResults
	 *            the publishFilterResults to set
	 */
	public void setPublishFilterResults(
			PublishFilterResults publishFilterResults) {
		this.publishFilterResults = publishFilterResults;
	}

	/**
	 * Optional listener; when it is null, publishResults only refreshes the view.
	 */
	public PublishFilterResults publishFilterResults;

	@Override
	public int getCount() {
		int itemCount = 0;
		// If reading the size throws, the count stays 0.
		try {
			itemCount = mPublishArrStoreLocations.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemCount;
	}

	@Override
	public Filter getFilter() {
		if (mStoreListFilter == null)
			mStoreListFilter = new StoreListFilter();
		return mStoreListFilter;
	}

	@Override
	public BusinessLocation getItem(int position) {

		BusinessLocation location = null;

		try {
			// An out-of-range position is caught, and null is returned.
			location = mPublishArrStoreLocations.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		try {

			// A recycled row already carries its holder as its tag, and a newly inflated row gets
			// one through the ViewHolder constructor.
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.record_storelist, null);
				vh = new ViewHolder(convertView);
			}
			// A favourite shows the star only if it is one of the pinned favourites, so a fourth
			// or later favourite looks like any other store.
			if (mPublishArrStoreLocations.get(position).isFav()) {
				if (favItemsList.contains(mPublishArrStoreLocations
						.get(position))) {
					vh.favourite.setVisibility(View.VISIBLE);
				} else {
					vh.favourite.setVisibility(View.GONE);
				}
			} else {
				vh.favourite.setVisibility(View.GONE);
			}
			vh.storeName.setText(mPublishArrStoreLocations.get(position)
					.getName());

			// Appends ", " and the city only when a non-empty city name is present; otherwise only
			// the address is shown.
			if (mPublishArrStoreLocations.get(position).getCityName() != null
					&& mPublishArrStoreLocations.get(position).getCityName()
							.length() > 0) {
				vh.address.setText(mPublishArrStoreLocations.get(position)
						.getAddress()
						+ ", "
						+ mPublishArrStoreLocations.get(position).getCityName());
			} else {
				vh.address.setText(mPublishArrStoreLocations.get(position)
						.getAddress());
			}

			// A missing or empty distance is shown as 0 followed by the miles string.
			if (mPublishArrStoreLocations.get(position).getDistance() != null
					&& mPublishArrStoreLocations.get(position).getDistance()
							.length() > 0) {
				vh.distance.setText(""
						+ mPublishArrStoreLocations.get(position).getDistance()
						+ mContext.getString(R.string.miles));
			} else {
				vh.distance.setText("0" + mContext.getString(R.string.miles));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row; the constructor
	 * stores itself as the row's tag.
	 */
	protected class ViewHolder {
		private TextView storeName, distance, address;
		private ImageView favourite;

		public ViewHolder(View base) {
			this.storeName = (TextView) base.findViewById(R.id.tvStoreName);
			this.distance = (TextView) base.findViewById(R.id.tvDistance);
			this.address = (TextView) base
					.findViewById(R.id.tvAddressOfBusiness);
			this.favourite = (ImageView) base.findViewById(R.id.favourite);
			base.setTag(this);
		}

	}

	/**
	 * Sorts in place by ascending numeric distance. A null or empty distance counts as 0 and sorts
	 * first, and a non-numeric distance makes Double.parseDouble throw.
	 */
	public void sortListByLocations(List<BusinessLocation> mLocations) {

		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation c1, BusinessLocation c2) {
				Double p1 = Double.parseDouble(c1.getDistance() != null && c1.getDistance().length() > 0 ? c1
						.getDistance() : "0");
				Double p2 = Double.parseDouble(c2.getDistance() != null && c2.getDistance().length() > 0 ? c2
						.getDistance() : "0");
				return p1.compareTo(p2);
			}
		});
	}

	/**
	 * Sorts in place by natural String order, which is case-sensitive, so names starting with
	 * uppercase letters come before lowercase ones.
	 */
	public void sortListByNames(List<BusinessLocation> mLocations) {

		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation c1, BusinessLocation c2) {
				String p1 = c1.getName();
				String p2 = c2.getName();
				return p1.compareTo(p2);
			}
		});
	}

	/**
	 * Moves the input to index 0 and shifts the items before it down by one, so [A, B, C] with C
	 * gives [C, A, B]; indexOf uses equals, and an absent input leaves the list unchanged.
	 */
	public void reArrange(
			ArrayList<BusinessLocation> businessLocationsList,
			BusinessLocation input) {
		int i = businessLocationsList.indexOf(input);
		if (i >= 0) {
			businessLocationsList.add(0, businessLocationsList.remove(i));
		}
	}

	/**
	 * Receives each published list after filtering and before the view is refreshed.
	 */
	public interface PublishFilterResults {
		public void onPublishResults(
				ArrayList<BusinessLocation> publishBusinessLocationsList);
	}

	private class StoreListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();

			// A null or empty constraint takes the else branch.
			if (constraint != null && constraint.length() != 0) {
				// Constraint is given we need to check with our adapterList
				// and search what we have.
				ArrayList<BusinessLocation> mSearchedStoreLocations = new ArrayList<BusinessLocation>();
				// Matches a case-insensitive substring of the name or address against the
				// inherited full list rather than the published one, so each search starts from
				// all stores.
				for (int i = 0; i < (arrStoreLocations.size()); i++) {
					BusinessLocation currentLocation = arrStoreLocations.get(i);
					if (currentLocation
							.getName()
							.toLowerCase()
							.contains(
									constraint.toString().toLowerCase())
							|| currentLocation
									.getAddress()
									.toLowerCase()
									.contains(
											constraint.toString()
													.toLowerCase())) {
						mSearchedStoreLocations.add(arrStoreLocations.get(i));
					}
				}

				sortListByNames(mSearchedStoreLocations);

				filterResults.values = mSearchedStoreLocations;
				filterResults.count = mSearchedStoreLocations.size();
			} else {
				// closest location on top, favourites pinned above it
				ArrayList<BusinessLocation> mSortedStoreLocations = new ArrayList<BusinessLocation>(
						arrStoreLocations);
				sortListByLocations(mSortedStoreLocations);
				// Walks the favourites from last to first and moves each to the front, so the top
				// keeps the favItemsList order; for F1, F2, F3, moving F3, then F2, then F1 gives
				// F1, F2, F3.
				for (int j = favItemsList.size() - 1; j >= 0; j--) {
					reArrange(mSortedStoreLocations, favItemsList.get(j));
				}
				filterResults.values = mSortedStoreLocations;
				filterResults.count = mSortedStoreLocations.size();
			}
			return filterResults;
		}

		// publish the search data to the adapter.

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults filterResults) {
			// Filter delivers this on the UI thread; the filtered list becomes the displayed list.
			mPublishArrStoreLocations = (ArrayList<BusinessLocation>) filterResults.values;
			if (publishFilterResults != null)
				publishFilterResults
						.onPublishResults(mPublishArrStoreLocations);
			notifyDataSetChanged();
		}

	}
}
