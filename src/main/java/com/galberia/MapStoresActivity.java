/*
 * Store locator screen that puts a map fragment and a list fragment in one layout and switches
 * among list, map and search tabs. onCreate starts location updates, builds the views and
 * fragments, then warns if GPS is off. Location fixes go to the map fragment and location updates
 * refresh the list adapter. Text in the search field filters the list when the
 * enableLocationFiltering resource is true, and runs a map search on submit. Emptying the field
 * resets the map and reorders its locations. TAB records the active tab so that tapping it again
 * does nothing.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.application.Analytic;
import com.galberia.fragment.GalberiaMapFragment;
import com.galberia.fragment.GalberiaMapStoreListFragment;
import com.galberia.models.BusinessLocation;
import com.galberia.utilities.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Locations screen.
 */

public class MapStoresActivity extends BaseDrawerActivity implements
		GalberiaMapFragment.IGalberiaMapFragment {

	protected enum TabMap { LIST, MAP, SEARCH }

	/**
	 * Starts at MAP because performDefaultAction places the map fragment first.
	 */
	protected TabMap TAB = TabMap.MAP;
	protected GalberiaMapStoreListFragment fragmentStoreList;
	protected GalberiaMapFragment fragmentMap;
	protected Button buttonStoreList, buttonMap, buttonSearch;
	protected RelativeLayout headerLayout, searchLayout;
	public EditText searchLocationEditText;
	protected View buttonClearSearchText;
	/**
	 * Set true only by performMapSearch when filtering is enabled; any text change or clearing
	 * resets it to false.
	 */
	private boolean searchPerformed;
	public boolean searchSuccessfullyPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startLocationUpdates();
		performDefaultAction();

		// show warning dialog for enabling GPS
		if(!isGpsEnabled()){
			// The dialog's OK button calls fragmentMap, so performDefaultAction must run before
			// this point.
			createInfoDialog(null, getString(R.string.map_msg_gps_disables_warning));
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Location updates start before performDefaultAction creates the fragments, so a fix may
		// arrive while fragmentMap is still null.
		if (fragmentMap != null) {
			fragmentMap.gotLocation(location);
		}
	}

	@Override
	public void onLocationUpdate(){

		if(fragmentStoreList!=null) {
			fragmentStoreList.notifyListAdapter();
		}
	}

	public boolean isSearchPerformed() {
		return searchPerformed;
	}

	/**
	 * The list fragment is created here but is added to a container only in handleMapListClick.
	 */
	protected void initializeFragments(){
		fragmentMap = GalberiaMapFragment.newInstance();
		fragmentStoreList = GalberiaMapStoreListFragment.newInstance();
	}

	protected void performDefaultAction() {
		// instance variable intialization
		setContentView(R.layout.new_activity_map_screen, true);
		initializeFragments();

		// fragment manipulation code
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, fragmentMap)
				.commit();

		// drawable elements
		searchLocationEditText = (EditText) findViewById(R.id.view_edittext_map_serach_location);
		headerLayout = (RelativeLayout) findViewById(R.id.view_map_header_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.view_map_search_layout);
		buttonStoreList = (Button) findViewById(R.id.view_button_store_list);
		buttonMap = (Button) findViewById(R.id.view_button_map);
		buttonSearch = (Button) findViewById(R.id.view_button_search);
        buttonClearSearchText = findViewById(R.id.view_map_button_clear_search_text);
		searchPerformed = false;
		searchLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Done action searches. Returning false leaves the event unconsumed,
				// so the default handling still runs.
				if (actionId==EditorInfo.IME_ACTION_DONE){
					// The length here is untrimmed, but performMapSearch checks the trimmed text,
					// so input of only spaces does nothing.
					if (v.getText().toString().length() > 0) {
						performMapSearch();
					}
				}
				return false;
			}
		});

		searchLocationEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Non-blank text shows the clear button and filters the list. The blank case is
				// handled in afterTextChanged.
				if (s.toString().trim().length() > 0) {
					buttonClearSearchText.setVisibility(View.VISIBLE);
					if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
						if (fragmentStoreList != null) {
							fragmentStoreList.filter(s.toString());
						}
					}
				}
				searchPerformed = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the field becomes blank, whether by the clear button or by deleting, search
				// results and the marker are removed. The map re-centres on the user if GPS is on,
				// or else shows all locations, and the list is re-sorted.
				if (s.toString().trim().length() == 0) {
					buttonClearSearchText.setVisibility(View.GONE);
					fragmentMap.resetSearchedLocations();
					fragmentMap.isMapAnimatedForUser = false;
					if(isGpsEnabled()){
						fragmentMap.arrangeMap();
					}else{
						fragmentMap.moveToShowAllLocations(false);
					}
					fragmentMap.clearSearchMarker();
					searchPerformed = false;
					sortList(fragmentMap.getBusinessLocation());
				}
			}
		});

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// all the view event methods
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onMapTabsClick(View v) {

		// Each tab branch is skipped when that tab is already active, so repeated taps do not
		// repeat fragment transactions.
		if (v.getId() == R.id.view_button_store_list && !TAB.equals(TabMap.LIST)) {
			handleMapListClick();
		} else if (v.getId() == R.id.view_button_map && !TAB.equals(TabMap.MAP)) {
			handleMapScreenClick();
		} else if (v.getId() == R.id.view_button_search && !TAB.equals(TabMap.SEARCH)) {
			handleMapSearchClick();
		} else if (v.getId() == R.id.view_button_info) {
			startActivity(new Intent(getString(R.string.INTENT_INFO))); finish();
		} else if (v.getId() == R.id.view_map_button_clear_search_text) {
			// Setting empty text fires afterTextChanged, which performs the full reset.
			searchLocationEditText.setText("");
		} else if (v.getId() == R.id.view_map_button_search) {
			performMapSearch();
		}

	}
	
	protected void performMapSearch(){
		// Blank input does nothing. The map search runs even when filtering is disabled; only the
		// searchPerformed flag depends on that resource.
		if (searchLocationEditText.getText().toString().trim().length() > 0) {
			if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
				searchPerformed = true;
			}
			fragmentMap.performSearchAction(searchLocationEditText.getText()
					.toString().trim());
		}
	}

	/**
	 * Only the first two entries decide the order, and the list is sorted in place by name or left
	 * as it is. It is sorted by name if either distance is null, if both parse to 0, or if parsing
	 * fails. For example, "0" and "0" give name order, while "1.5" and "0" leave the list
	 * unchanged. Lists with fewer than two entries are untouched.
	 */
	protected void sortList(List<BusinessLocation> mLocations){
		if(mLocations != null && mLocations.size() >= 2) {
			if (mLocations.get(0).getDistance() == null || mLocations.get(1).getDistance() == null) {
				sortListByNames(mLocations);
			} else {
				try {
					double loc1Distance = Double.parseDouble(mLocations.get(0).getDistance());
					double loc2Distance = Double.parseDouble(mLocations.get(1).getDistance());
					if ((loc1Distance == 0 && loc2Distance == 0)) {
						sortListByNames(mLocations);
					}
				}catch (Exception e){
					e.printStackTrace();
					sortListByNames(mLocations);
				}
			}
		}
	}

	protected void sortListByNames(List<BusinessLocation> mLocations){
		Collections.sort(mLocations, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation o1, BusinessLocation o2) {
				String p1 = o1.getName();
				String p2 = o2.getName();
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
				return p1.compareTo(p2);
			}
		});
	}

	/**
	 * All three tab buttons are reset to inactive first, so only the selected one shows its active
	 * drawable.
	 */
	protected void switchButtonDrawables(Button buttonSelected, int drawableId) {
		buttonStoreList.setBackgroundResource(R.drawable.button_list_inactive);
		buttonMap.setBackgroundResource(R.drawable.button_map_inactive);
		buttonSearch.setBackgroundResource(R.drawable.button_search_inactive);

		buttonSelected.setBackgroundResource(drawableId);
	}

	public GalberiaMapStoreListFragment getGalberiaMapStoreListFragmentInstance() {
		return fragmentStoreList;
	}

	public GalberiaMapFragment getGalberiaMapFragmentInstance() {
		return fragmentMap;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytic.setScreenCount(MapStoresActivity.this
				.getString(R.string.ga_Screen_StoreLocator));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytic.valdeDexEmitterStop(MapStoresActivity.this);
	}

	public void showKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(searchLocationEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		searchLocationEditText.requestFocus();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// all the utils functions
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void hideSearchLocationEditText() {
		// The header and the search bar are shown alternately, never both at once.
		headerLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
	}

	protected void showSearchLocationEditText() {
		headerLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}

	protected void createInfoDialog(String title, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MapStoresActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the dialog closes only through OK, which also zooms the map to show
		// all locations.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // dismiss the dialog
						fragmentMap.moveToShowAllLocations(false);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void handleMapListClick() {

		// The map is hidden, not removed, so it keeps its state. The list goes into a separate
		// container and is recreated if it was never built.
		getSupportFragmentManager().beginTransaction().hide(fragmentMap)
				.commit();
		if (fragmentStoreList == null)
			fragmentStoreList = GalberiaMapStoreListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, fragmentStoreList).commit();

		hideSearchLocationEditText();
		switchButtonDrawables(buttonStoreList, R.drawable.button_list_active);
		Util.hideKeypad(MapStoresActivity.this,	buttonStoreList);

		TAB = TabMap.LIST;
	}

	protected void handleMapScreenClick() {

		// Leaving the list tab removes the list fragment; handleMapListClick adds it again with
		// replace.
		if (fragmentStoreList != null && !fragmentStoreList.isDetached()) {
			getSupportFragmentManager().beginTransaction()
					.remove(fragmentStoreList).commit();
		}

		getSupportFragmentManager().beginTransaction().show(fragmentMap)
				.commit();
		hideSearchLocationEditText();
		switchButtonDrawables(buttonMap, R.drawable.button_map_active);
		Util.hideKeypad(MapStoresActivity.this, buttonMap);

		TAB = TabMap.MAP;
	}

	protected void handleMapSearchClick() {

		if (fragmentStoreList != null && !fragmentStoreList.isDetached()) {
			getSupportFragmentManager().beginTransaction()
					.remove(fragmentStoreList).commit();
		}

		getSupportFragmentManager().beginTransaction().show(fragmentMap)
				.commit();

		showSearchLocationEditText();
		switchButtonDrawables(buttonSearch, R.drawable.button_search_active);
		// Only the search tab opens the keyboard; the list and map tabs hide it.
		showKeypad();
		TAB = TabMap.SEARCH;
	}
}
