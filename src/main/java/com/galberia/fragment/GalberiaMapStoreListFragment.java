/*
 * Shows the business locations held by the host activity's map fragment as a list and opens a
 * store-detail screen for the tapped row. The host must be MapStoresActivity, because every access
 * to it goes through that cast. onCreateView takes the locations from the map fragment and, if the
 * activity's search box already has text, applies it as a filter. Later, setAdapter rebuilds the
 * list from the map fragment sorted by distance, and notifyListAdapter re-sorts and pushes the
 * current list into the existing adapter.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galberia.MapStoresActivity;
import com.galberia.R;
import com.galberia.adaptor.StoreLocationListAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalberiaMapStoreListFragment extends Fragment {

	// Locations List
	protected ArrayList<BusinessLocation> mLocations = null;

	// Locations List View
	protected ListView mLocationsListView = null;

	// Store Adapter
	protected StoreLocationListAdapter adapter = null;

	// Current View
	protected View view = null;

	// Fragments
	protected GalberiaMapFragment fragmentMap = null;
	
	protected GalberiaMapStoreListFragment fragmentStoreList = null;

	// Activity variable
	protected Activity act = null;

	/**
	 * Creates a new store list fragment
	 * 
	 * @return new store list fragment
	 */
	public static GalberiaMapStoreListFragment newInstance() {
		GalberiaMapStoreListFragment myFragment = new GalberiaMapStoreListFragment();

		return myFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate view store list
		view = inflater.inflate(R.layout.view_fragment_tab_store_list, container, false);

		// Get activity instance
		act = getActivity();

		// A host that is not MapStoresActivity throws ClassCastException here, and the map
		// fragment it returns must be non-null because it is used without a check two lines below.
		fragmentMap = ((MapStoresActivity) act).getGalberiaMapFragmentInstance();
		fragmentStoreList = ((MapStoresActivity) act).getGalberiaMapStoreListFragmentInstance();
		// Initiate locations list view
		mLocationsListView = (ListView) view.findViewById(R.id.view_list_locations);
		mLocations = fragmentMap.getBusinessLocation();

		// With no locations the adapter stays null and the list shows no rows, so the click
		// handler below only runs once an adapter exists.
		if (mLocations != null && mLocations.size() > 0) {
			adapter = getAdapter();
			mLocationsListView.setAdapter(adapter);

		}
		mLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is resolved through the adapter, so after filtering it points at
				// the visible, filtered row and not into mLocations.
				startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", adapter.getItem(position)));

			}
		});

		// Runs after the adapter is set up so that a filter from the search box has rows to act
		// on.
		hasPendingTextToFilerList();
		return view;
	}

	/**
	 * Acts only when filtering is enabled in resources, the activity has not run a search, and the
	 * search text is not blank. If there is then no adapter, or it publishes no rows, the list is
	 * rebuilt from the map fragment through setAdapter.
	 */
	protected void hasPendingTextToFilerList() {
		if (((MapStoresActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering)
				&& !((MapStoresActivity) act).isSearchPerformed()) {
			if ((((MapStoresActivity) act).searchLocationEditText.getText() != null)
					&& (((MapStoresActivity) act).searchLocationEditText.getText().toString().trim().length() > 0)) {
				filter(((MapStoresActivity) act).searchLocationEditText.getText().toString());

				if (adapter == null || adapter.getPublishLocationLst().size() == 0) {
					Log.e("Size Locations", "Zero");
					setAdapter();
				} else {
					Log.e("Size MLocations", "Non Zero");
				}
			}
		}
	}

	/**
	 * Does nothing until an adapter exists. Android's Filter applies the text asynchronously.
	 */
	public void filter(String text) {
		if (adapter != null) {
			adapter.getFilter().filter(text);
		}
	}

	public void notifyListAdapter() {

		if (adapter != null) {

			// Needs at least two locations, so a single-location list is never re-sent. The first
			// two distances serve as the check that distances are loaded before sorting.
			if (mLocations != null && mLocations.size() >= 2) {
				if (mLocations.get(0).getDistance() != null && mLocations.get(1).getDistance() != null) {
					sortLocations();
				}
				adapter.setLocations(mLocations);
				adapter.notifyDataSetChanged();

			}

			Log.e("Notify", "Data Set Changed");
		}
	}

	/**
	 * Replaces the adapter with a new one built from a fresh, distance-sorted copy of the map
	 * fragment's list, and does nothing if that fragment or its list is missing or empty.
	 */
	public void setAdapter() {

		if (fragmentMap != null) {
			mLocations = fragmentMap.getBusinessLocation();
			if (mLocations != null && mLocations.size() > 0) {
				sortLocations();
				adapter = getAdapter();
				mLocationsListView.setAdapter(adapter);

			}

		}

	}

	protected void sortLocations() {

		// Sorts ascending by numeric distance, so "1.5" comes before "12.0". Locations with a null
		// distance go after those with one.
		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation o1, BusinessLocation o2) {

				// A distance string that is not numeric makes parseDouble throw, which aborts the
				// sort. Two null distances compare equal.
				Double p1 = 0.0;
				Double p2 = 0.0;
				int sortRes = 0;
				if (o1.getDistance() != null && o2.getDistance() != null) {
					p1 = Double.parseDouble(o1.getDistance());
					p2 = Double.parseDouble(o2.getDistance());
					sortRes = p1.compareTo(p2);
				} else if (o1.getDistance() != null) {
					sortRes = -1;
				} else if (o2.getDistance() != null) {
					sortRes = 1;
				}
				return sortRes;
			}
		});
	}

	/**
	 * Also stores the new adapter in the field, so callers that ignore the return value still
	 * replace it.
	 */
	protected StoreLocationListAdapter getAdapter() {
		adapter = new StoreLocationListAdapter(act, mLocations);
		return adapter;
	}
}
