/*
 * Lets the user pick one of the current card's business locations from a searchable list, saves
 * the choice in the "current_user" preferences and finishes with RESULT_OK. On every resume the
 * locations get distances from the latest known position and are sorted nearest first.
 * setFavourites then cuts them down to recent check-ins plus the nearest stores, with a More
 * button that expands to every store. Search text goes to the adapter's filter, which reports back
 * through onPublishResults to update the empty-list label. mLocations is the shared working list
 * that setDistance, sortLocations and setFavourites fill and reorder in place, and that the
 * adapter receives.
 */
package com.galberia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.galberia.adaptor.AdaptorStoreSelection;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BusinessLocation;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreListActivity extends ConfigCheckActivity implements AdaptorStoreSelection.PublishFilterResults {

    /**
     * Clear-search button, visible exactly while the search box holds text.
     */
    private Button clearText;
    protected ListView mStoresListView;

    protected AdaptorStoreSelection listAdapter;
    protected GalberiaApplication mAppState;
    private Dialogs mDialog;
    private EditText mSearchEditBox;


    private LatLng mCurrentLocationLatLng;
    private boolean gpson = true;
    /**
     * Becomes true when More is pressed, and nothing in this class sets it back, so from then on
     * setFavourites appends every store.
     */
    private boolean showmore = false;
    private Location mCurrentLocation = null;
    /**
     * Set by the first usable fix in onLocationChanged. Later fixes then leave distances alone,
     * though plotListOnScreen still recomputes them on resume.
     */
    protected boolean isLocationUpdateReflectedOnList = false;

    /**
     * Check-in location ids as strings, read back to front by setFavourites. They are fetched only
     * while this is null.
     */
    private ArrayList<String> checkinLocationList = null;


    /**
     * Working copy of the card's locations, possibly limited to image-validated ones. It is
     * reordered by distance and by name.
     */
    protected ArrayList<BusinessLocation> mLocations;
    /**
     * Rows actually shown: favourites, then the nearest stores, then the rest once the full list
     * is wanted.
     */
    protected ArrayList<BusinessLocation> mnewLocations = null;
    protected ArrayList<BusinessLocation> mLocationsAll = null;
    protected ArrayList<BusinessLocation> mSearchedStoreLocations = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Location updates start before any view or list exists. onLocationChanged copes with
        // this: setDistance skips a null mLocations and the adapter refresh is skipped while
        // listAdapter is null.
        startLocationUpdates();
        setContentView(R.layout.activity_store_selector);

        // Must run before the text watcher is added, since initializeViews is what finds
        // mSearchEditBox.
        performDefaultAction();
        clearText = (Button) findViewById(R.id.view_button_clear_search_text);

        mSearchEditBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null) {

                            // The filter receives the whole current text each time, not just the
                            // changed part.
                            listAdapter.getFilter().filter(s.toString());
                        }
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String s = editable.toString();

                // The clear button is shown first and hidden again only for empty text. On empty
                // text the More button comes back only if the list is still the short,
                // location-based one: More not yet pressed and a position known.
                clearText.setVisibility(View.VISIBLE);

                if (s.length() == 0) {
                    findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
                    if (gpson && mCurrentLocationLatLng != null && !showmore) {
                        showMoreButton();
                    } else {
                        hideMoreButton();
                    }
                    clearText.setVisibility(View.GONE);
                } else {
                    hideMoreButton();
                }
            }
        });
    }


    /**
     * Click handler that acts only for the clear-search button. Emptying the box fires
     * afterTextChanged, then the list is re-sorted and the existing adapter reattached.
     */
    public void onMapTabsClick(View view) {
        if (view.getId() == R.id.view_button_clear_search_text) {
            mSearchEditBox.setText("");
            resetStoreList();
            clearText.setVisibility(View.GONE);
        }
    }

    protected void performDefaultAction() {
        initializeViews();
        mAppState = (GalberiaApplication) getApplicationContext();
        mDialog = new Dialogs(this);
        getStoreLocations();
        mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The adapter's item at the clicked position is reported, so in a filtered list
                // this is the store the user sees in that row.
                sendResult((BusinessLocation) parent.getAdapter().getItem(
                        position));
            }
        });
    }

    /**
     * mLocations is always a new list, so sorting it never reorders the card's own list. With the
     * intent flag set, only locations whose validation type equals Constants.IMAGE, ignoring case,
     * are kept; e.g. types IMAGE, X, image keep the first and third.
     */
    protected void getStoreLocations() {
        mLocationsAll = GalberiaApplication.getAppliation().getCurrentCard()
                .getBusinessLocation();
        final Intent mIntent = getIntent();
        final Boolean mIsBooleanExtra = mIntent.getBooleanExtra(
                "EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", false);
        if (mIsBooleanExtra) {
            mLocations = new ArrayList<>();
            for (int i = 0; i < mLocationsAll.size(); i++) {
                if (mLocationsAll.get(i).getValidationType()
                        .equalsIgnoreCase(Constants.IMAGE)) {
                    mLocations.add(mLocationsAll.get(i));
                }
            }
        } else {
            mLocations = new ArrayList<>(mLocationsAll);
        }
    }

    protected void initializeViews() {
        mStoresListView = (ListView) findViewById(R.id.listViewNearByStores);
        mSearchEditBox = (EditText) findViewById(R.id.editTextSearchText);
    }

    /**
     * Stores each location's distance from destinationLatLng as a String built from
     * Util.distanceBetweenTwoPoints, which the comparators parse back with Double.parseDouble. A
     * null destination sets every distance to null. Does nothing while mLocations is null.
     */
    protected void setDistance(LatLng destinationLatLng) {
        if (mLocations != null) {
            for (int i = 0; i < mLocations.size(); i++) {
                BusinessLocation currentLocation = mLocations.get(i);
                LatLng eachLocationLatLong = new LatLng(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude());

                if (destinationLatLng != null)
                    mLocations.get(i)
                            .setDistance(
                                    String.valueOf(Util
                                            .distanceBetweenTwoPoints(
                                                    destinationLatLng,
                                                    eachLocationLatLong)));
                else
                    mLocations.get(i).setDistance(null);
            }
        }
    }

    /**
     * Sorting happens only when a fix is known. Locations with an empty distance go after those
     * with one.
     */
    protected void sortLocations() {

        if (mCurrentLocationLatLng != null) {
            // When both distances are set they are compared as numbers; when only one is set, that
            // location comes first; when neither is set the result is 0, and Collections.sort is
            // stable, so such pairs keep their order. E.g. distances "2.5", "", "0.8" become
            // "0.8", "2.5", "".
            Collections.sort(mLocations, new Comparator<BusinessLocation>() {
                @Override
                public int compare(BusinessLocation location1, BusinessLocation location2) {
                    int compareTo = 0;
                    if (!(TextUtils.isEmpty(location1.getDistance())
                            || TextUtils.isEmpty(location2.getDistance()))) {
                        Double distance1 = Double.parseDouble(location1.getDistance());
                        Double distance2 = Double.parseDouble(location2.getDistance());
                        compareTo = distance1.compareTo(distance2);
                    } else if (!TextUtils.isEmpty(location1.getDistance())) {
                        compareTo = -1;
                    } else if (!TextUtils.isEmpty(location2.getDistance())) {
                        compareTo = 1;
                    }
                    return compareTo;
                }
            });
        }

    }

    @Override
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);
        if (location != null) {
            mCurrentLocation = location;
            // A zero latitude is treated as no usable fix.
            if (mCurrentLocation.getLatitude() != 0) {

                // Only the first usable fix updates the list. It changes distances in place and
                // refreshes the rows but doesn't re-sort, so the order catches up on the next
                // resume.
                if (!isLocationUpdateReflectedOnList) {

                    isLocationUpdateReflectedOnList = true;
                    mCurrentLocationLatLng = new LatLng(
                            mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude());
                    setDistance(mCurrentLocationLatLng);
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the whole list on every resume, including the first one after onCreate.
        plotListOnScreen();
    }

    /**
     * Runs on every resume. With no location, or a zero-latitude fix, it reuses the last known
     * LatLng, which may be null and then clears distances.
     */
    protected void plotListOnScreen() {
        Location loc = getLocation();
        if (loc != null) {
            mCurrentLocation = loc;
            if (mCurrentLocation.getLatitude() != 0) {
                mCurrentLocationLatLng = new LatLng(
                        mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude());
                setDistance(mCurrentLocationLatLng);
                if (listAdapter != null) {

                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        // Order matters: distances first, then sorting, because setFavourites picks the nearest
        // stores from the front of the freshly sorted mLocations.
        setDistance(mCurrentLocationLatLng);
        sortLocations();
        setFavourites();

    }

    /**
     * A null result leaves the field null, so the next call tries again, while a non-null list is
     * reused. The progress dialog is shown and dismissed around a call that returns the list
     * directly.
     */
    protected void fetchCheckinList() {

        if (checkinLocationList == null) {
            showProgressDialog("", getString(R.string.fetching_details), false);
            checkinLocationList = GalberiaApplication.getAppliation()
                    .getCheckinLocations();
            dismissProgressDialog();
        }

    }



    /**
     * Every item in mSearchedStoreLocations needs a numeric distance: an empty or null one makes
     * Double.parseDouble throw, unlike sortLocations, which puts such items last.
     */
    protected void sortNearByStoresListbyDistance() {
        Collections.sort(mSearchedStoreLocations,
                new Comparator<BusinessLocation>() {
                    @Override
                    public int compare(BusinessLocation location1,
                                       BusinessLocation location2) {

                        Double distance1 = Double.parseDouble(location1.getDistance());
                        Double distance2 = Double.parseDouble(location2.getDistance());
                        return distance1.compareTo(distance2);
                    }
                });
    }

    protected void showListView() {
        findViewById(R.id.nearbyListLayout).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes explicitly, and the key is then still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the name, validation type and id under string-resource keys in "current_user". commit
     * writes synchronously, before finish runs.
     */
    protected void sendResult(BusinessLocation location) {
        Integer locid = location.getLocationId();
        String strData = location.getName();
        String validationtype = location.getValidationType();
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "current_user", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getString(R.string.selectd_location), strData);
        editor.putString(getString(R.string.validation_type), validationtype);
        editor.putInt(getString(R.string.location_id), locid);
        editor.commit();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(getString(R.string.selectd_location), location);

        // The keypad is hidden through the search box before the activity closes.
        Util.hideKeypad(this, mSearchEditBox);

        setResult(RESULT_OK);
        finish();
    }


    protected void showInfoDialog(String message) {
        // Both listener callbacks are empty, so the dialog only shows the message under the
        // str_Message title.
        mDialog.showDialog(getString(R.string.str_Message), message, false,
                new Dialogs.DialogListner() {

                    @Override
                    public void onOkListner(String inputValue) {

                    }

                    @Override
                    public void onCancelListner() {

                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view on each start. onStop makes the matching emitter call.
        Analytic.setScreenCount(getString(R.string.ga_Screen_StoreList));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }

    /**
     * Recomputes distances and re-sorts mLocations, then sets the existing adapter again. The
     * favourites/nearest selection in mnewLocations is not rebuilt here.
     */
    protected void resetStoreList() {

        setDistance(mCurrentLocationLatLng);
        sortLocations();
        if (listAdapter != null) {
            mStoresListView.setAdapter(listAdapter);
        }

    }

    /**
     * Builds mnewLocations in three stages: up to three favourites from the latest check-ins, then
     * the nearest stores to make five rows, then every other store by name once More is pressed or
     * no position is known.
     */
    protected void setFavourites() {
        fetchCheckinList();

        ArrayList<String> locations;
        findViewById(R.id.tv_empty_List).setVisibility(View.GONE);

        mnewLocations = new ArrayList<>();
        locations = new ArrayList<>();

        // Up to three most recent check-in locations are marked as favourites first
        int fav = 0;
        if (checkinLocationList != null) {
            int checkins = checkinLocationList.size();
            // Ids are taken from the end of the check-in list. A location is added once, tracked
            // by its id string in locations, so duplicate check-ins add no rows. A non-numeric id
            // throws NumberFormatException, which is caught and that entry skipped. E.g. check-ins
            // 7, 9, 7, 4 mark 4, 7 and 9.
            for (int j = 0; j < checkins; j++) {
                if (fav >= 3) break;
                for (int i = 0; i < mLocations.size(); i++) {
                    try {
                        String locationId = checkinLocationList.get(checkins - j - 1);
                        if (mLocations.get(i).getLocationId() == Integer.parseInt(locationId) && !locations.contains(locationId)) {
                            mLocations.get(i).setFav(true);
                            mnewLocations.add(mLocations.get(i));
                            locations.add(locationId);
                            fav++;
                            // The break only saves the rest of the scan, since another location
                            // with the same id would fail the contains check anyway.
                            if (listAdapter != null) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int count = 0;
        // Takes the first non-favourite entries of mLocations, which are the nearest when a
        // position was known, up to five rows in all; e.g. two favourites allow three more.
        for (int i = 0; i < mLocations.size() && count < (5 - fav); i++) {
            if (!locations.contains(String.valueOf(mLocations.get(i).getLocationId()))) {
                mnewLocations.add(mLocations.get(i));
                locations.add(Integer.toString(mLocations.get(i).getLocationId()));
                count++;
            }
        }

        // With More not yet pressed and a position known, the list stays at these rows and More is
        // offered. Otherwise all remaining stores are appended alphabetically.
        if (!showmore && gpson && mCurrentLocationLatLng != null) {
            showMoreButton();
        } else {
            hideMoreButton();
            // This sorts mLocations itself, so its distance order is lost until sortLocations runs
            // again.
            sortByStoresListNames(mLocations);
            for (int i = 0; i < mLocations.size(); i++) {

                if (!locations.contains(String.valueOf(mLocations.get(i).getLocationId()))) {
                    mnewLocations.add(mLocations.get(i));
                }
            }
        }

        // The adapter receives both the full mLocations and the shown rows. With no rows the
        // previous adapter, if any, stays on the list.
        if (mnewLocations.size() > 0) {
            listAdapter = new AdaptorStoreSelection(mLocations, mnewLocations, this);
            listAdapter
                    .setPublishFilterResults(this);
            mStoresListView.setAdapter(listAdapter);
            showListView();
        }

    }

    /**
     * String.compareTo is case-sensitive, so "Zoo" sorts before "apple". A null name throws.
     */
    public void sortByStoresListNames(ArrayList<BusinessLocation> mLocations) {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation location1, BusinessLocation location2) {

                String name1 = location1.getName();
                String name2 = location2.getName();
                return name1.compareTo(name2);
            }
        });
    }

    /**
     * Click handler for More: after hiding the button it rebuilds the rows with the full list
     * appended.
     */
    public void showMoreLocations(View view) {
        showmore = true;
        hideMoreButton();

        setFavourites();
    }

    @Override
    public void onPublishResults(ArrayList<BusinessLocation> publishList) {
        hideMoreButton();
        if (publishList.size() == 0) {
            findViewById(R.id.tv_empty_List).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
        }
    }

    protected void showMoreButton() {
        findViewById(R.id.moreBtn).setVisibility(View.VISIBLE);
    }

    protected void hideMoreButton() {
        findViewById(R.id.moreBtn).setVisibility(View.GONE);
    }

}
