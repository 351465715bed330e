/*
 * Lets the user choose favourite store locations from the current card's business locations and
 * saves them to the server. The list is loaded in performDefaultBehaviour and pre-selected from
 * locations already flagged as selected. onResume rebuilds it, sorted by distance when GPS is
 * enabled and by name otherwise, and location updates recompute the distance strings. Taps toggle
 * a selection up to the MAX_FAV_LOCATIONS integer resource, and the search box filters through the
 * adapter. Done sends the chosen location IDs in an update-user request and closes the screen on
 * success.
 */
package com.galberia;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galberia.adaptor.AdaptorStoreSelection;
import com.galberia.adaptor.AdaptorStoreSelectionWithCheck;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * This class enables the user to select his favourite locations from the available locations
 *
 */
public class SelectFavLocationActivity extends BaseDrawerActivity implements AdaptorStoreSelection.PublishFilterResults {
	protected ListView mStoresListView;
	/**
	 * IDs of the chosen locations, in tap order; this is what Done sends as favourite_locations.
	 */
	protected ArrayList<Integer> arrSelectedLocations;
	protected LatLng mCurrentLocationLatLng;
	protected ArrayList<BusinessLocation> mFavLocations;
	protected EditText mSearchLocationEditBox;
	protected AdaptorStoreSelectionWithCheck mListAdapter; 
	/**
	 * Locations of the current card; sorted in place and fed to the adapter.
	 */
	protected ArrayList<BusinessLocation> mLocationsAll = null;
	protected Location mCurrentLocation = null;
	/**
	 * Captured when the screen is built and written back as the current card when Done is pressed.
	 */
	protected Card currentCard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location updates start before the layout is built; onLocationChanged tolerates a missing
		// adapter until onResume creates it.
		startLocationUpdates();
		performDefaultBehaviour();
	}

	protected void performDefaultBehaviour() {
		currentCard = GalberiaApplication.getAppliation().getCurrentCard();
		setContentView(R.layout.activity_select_fav_location, true);
		initializeViews();
		
		// Text typed before onResume has built the adapter is ignored, because the filter is
		// reached only through the adapter.
		mSearchLocationEditBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start,int before, int count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mListAdapter != null)
							mListAdapter.getFilter().filter(s.toString());
					}
				});
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {			}

			@Override
			public void afterTextChanged(Editable arg0) {	}
		});

		// Order matters: the locations are loaded first, then the selection list is recreated
		// empty and seeded from the locations already flagged as selected.
		getStoreLocations();
		mFavLocations = new ArrayList<BusinessLocation>();
		arrSelectedLocations = new ArrayList<Integer>();
		
		User.updateSelectedLocations();
		updateSelectedLocation();

		mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				BusinessLocation location = (BusinessLocation) arg0.getAdapter().getItem(position);
				// Tapping a selected row removes its ID (the first match only) and clears its
				// flag. Tapping an unselected row adds it only while fewer than MAX_FAV_LOCATIONS
				// are chosen, so extra taps at the limit change nothing.
				if (location.isSelected()) {
					for (int i = 0; i < arrSelectedLocations.size(); i++) {
						if (arrSelectedLocations.get(i).intValue() == location.getLocationId()) {
							arrSelectedLocations.remove(i);
							break;
						}
					}
					
					location.setSelected(false);
				}else if (arrSelectedLocations.size() < getResources().getInteger(R.integer.MAX_FAV_LOCATIONS)) {
					arrSelectedLocations.add(location.getLocationId());
					location.setSelected(true);
				}
				// Redraws the rows so they show the changed selection flags.
				mListAdapter.notifyDataSetChanged();
			}
		});

		Button mButtonDone = (Button) findViewById(R.id.btn_fav_loc_done);
		mButtonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalberiaApplication.getAppliation().setCurrentCard(currentCard);
				// An empty selection is not sent, and when offline a crouton is shown instead of a
				// request.
				if (arrSelectedLocations != null && arrSelectedLocations.size() > 0) {
					if (Util.hasInternetAccess(SelectFavLocationActivity.this)) {
						updateUser();
					}else{
						CroutonUtility.showCustomCroutonView(SelectFavLocationActivity.this);
					}
				}else{
					Toast.makeText(SelectFavLocationActivity.this, getString(R.string.str_no_location), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void initializeViews() {

		mStoresListView = (ListView) findViewById(R.id.lv_fav_loc_list);
		mSearchLocationEditBox = (EditText) findViewById(R.id.editTextSearchText);
	}

	/**
	 * this method calculates the 'distance from user' for each store locations from user's current location
	 */
	protected void setDistance(LatLng destinationLatLng) {
		// Distances are stored as strings that sortLocations parses back; a null point clears
		// every distance, so those locations sort after located ones.
		if (mLocationsAll != null) {
			for (int i = 0; i < mLocationsAll.size(); i++) {
				BusinessLocation currentLocation = mLocationsAll.get(i);
				LatLng eachLocationLatLong = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				if (destinationLatLng != null)
					mLocationsAll.get(i) .setDistance(String.valueOf(Util.distanceBetweenTwoPoints(destinationLatLng, eachLocationLatLong)));
				else
					mLocationsAll.get(i).setDistance(null);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		if (null != location) {
			mCurrentLocation = location;
			// A latitude of exactly 0 is treated as no usable fix, so the distances are left
			// unchanged.
			if (mCurrentLocation.getLatitude() != 0) {
				mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
				setDistance(mCurrentLocationLatLng);
				if (mListAdapter != null)
					mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends without clearing, so it must be called on a fresh list. Any exception while reading
	 * the card is printed and leaves whatever was added so far.
	 */
	protected void updateSelectedLocation() {
		if (arrSelectedLocations == null)
			arrSelectedLocations = new ArrayList<Integer>();
		try {
			Card currentCard=GalberiaApplication.getAppliation().getCurrentCard();
			if(currentCard!=null){
				for (int j = 0; j < currentCard.getBusinessLocation().size(); j++) {
					if(currentCard.getBusinessLocation().get(j).isSelected()){
						arrSelectedLocations.add(currentCard.getBusinessLocation().get(j).getLocationId());	
					}	
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getStoreLocations() {
		// Requires a current card in the app state.
		mLocationsAll = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
	}

	@Override
	public void onPublishResults(ArrayList<BusinessLocation> publishList) {	}

	protected void updateUser() {
		showProgressDialog("", getString(R.string.updating_profile), false);
		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissProgressDialog();
				// Refreshes the locations' selected flags after the server accepts the change,
				// then lets subclasses act before the screen closes.
				User.updateSelectedLocations();
				Toast.makeText(getApplicationContext(), "Locations updated successfully!", Toast.LENGTH_SHORT).show();
				 performActionOnUpdationCompletion();
				finish();
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				String errorMessage = null;
				try {
					// The raw response body, read as UTF-8, is preferred as the message; when
					// there is no network response the exception is caught and the helper's
					// message is used.
					errorMessage = new String( error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (errorMessage == null)
					errorMessage = VolleyErrorHelper.getMessage(error, SelectFavLocationActivity.this);
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		// The current menu-notification setting is resent unchanged alongside the favourite
		// locations.
		UpdateUserRequest.putParamInMap("wants_menu_notifications", Boolean.toString(GalberiaApplication.getAppliation().getCurrentUser().isWantsMenuNotifications()), params);
		UpdateUserRequest.putParamInMap("favourite_locations", UpdateUserRequest.getFavLocationsArray(arrSelectedLocations), params);

		RequestQueue queue = MyVolley.getRequestQueue();
		UpdateUserRequest<User> lRequest = new UpdateUserRequest<User>(this, params,  onSuccess, onError);
		queue.add(lRequest);
	}
	
	/**
	 * Empty hook, called after a successful update just before finish.
	 */
	protected void performActionOnUpdationCompletion() {
	}
	
	public void sortByStoresListNames(ArrayList<BusinessLocation> mLocations) {
		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
		    public int compare(BusinessLocation o1, BusinessLocation o2) {				          
		    	String p1 = o1.getName();
		        String p2 = o2.getName();
				// Uses String.compareTo, so the order follows UTF-16 code units and is
				// case-sensitive: "Zeta" sorts before "alpha".
				return p1.compareTo(p2);
			}
		});
	}
	
	/**
	 * Sorts the locations by their current distance from the user
	 */
	protected void sortLocations(ArrayList<BusinessLocation> mLocations) {
		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
		    public int compare(BusinessLocation o1, BusinessLocation o2) {
		    	int returnValue = 0;
		    	// Locations with a missing distance go after those with one.
		    	if (o1.getDistance() != null && o2.getDistance() != null) { 
		    		// Example: distances "0.8" and "1.5" return a negative value, so the nearer
		    		// location comes first. Two missing distances compare equal and keep their
		    		// order, since Collections.sort is stable.
		    		Double p1 = Double.parseDouble(o1.getDistance());
		    		Double p2 = Double.parseDouble(o2.getDistance());
		    		returnValue = p1.compareTo(p2);
	    		} else if (o1.getDistance() != null) {
		    		returnValue = -1;
		    	} else if (o2.getDistance() != null) {
		    		returnValue = 1;
		    	}
				return returnValue;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt on each resume, so the list reflects the latest position and sort
		// order.
		plotListOnScreen();
	}
	
	protected void plotListOnScreen(){
		Location loc = getLocation();
		if (loc != null) {
			mCurrentLocation = loc;
			// Distances are set only once there is a usable position
			if (mCurrentLocation.getLatitude() != 0) {
				mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
				setDistance(mCurrentLocationLatLng);
			}
		}
		// Order by stores names or distance according to gps
		if (isGpsEnabled()) {
			sortLocations(mLocationsAll);
		} else {
			sortByStoresListNames(mLocationsAll);
		}

		mListAdapter = getAdapterStoreLocationSelection();
		// Filter results are published back to this activity, whose onPublishResults does nothing.
		mListAdapter.setPublishFilterResults(this);
		mStoresListView.setAdapter(mListAdapter);
	}
	
	public AdaptorStoreSelectionWithCheck getAdapterStoreLocationSelection() {
		return new AdaptorStoreSelectionWithCheck(mLocationsAll, mLocationsAll, this);
	}

	@Override
	protected void onDestroy() {
		// Pending croutons for this activity are cleared before the base class tears it down.
		CroutonUtility.clearCroutonsForActivity(this);
		super.onDestroy();
	}
	
}
