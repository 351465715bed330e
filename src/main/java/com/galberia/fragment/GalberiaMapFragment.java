/*
 * Shows the current card's business locations as pins on a Google map, optionally grouped by a
 * cluster manager, and keeps the camera and each store's distance in step with the user's position
 * or a searched place. onCreateView loads the locations and requests the map, and onMapReady adds
 * the pins and frames them. Location fixes arrive through gotLocation, and typed searches go
 * through performSearchAction, a geocoding request and setmSearchedStoreLocations. Each path
 * writes distances into the shared mLocations list and sorts it nearest first. The host activity
 * hears of each change through IGalberiaMapFragment.onLocationUpdate.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.galberia.ConfigCheckActivity;
import com.galberia.MapStoresActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.googlemaps.GoogleMaps;
import com.galberia.googlemaps.LocationAddress;
import com.galberia.googlemaps.MapsJSONParser;
import com.galberia.googlemaps.Result;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Receives the cluster manager's click callbacks and the map-ready callback. The host must be a
 * MapStoresActivity that implements IGalberiaMapFragment, because many methods cast act to that
 * class.
 */
public class GalberiaMapFragment extends Fragment implements ClusterManager.OnClusterInfoWindowClickListener<MarkerItem>,
                                                            ClusterManager.OnClusterItemClickListener<MarkerItem>,
                                                            ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>,
                                                            ClusterManager.OnClusterClickListener<MarkerItem>,
                                                            OnMapReadyCallback {

    protected GalberiaApplication mApp;
    protected Activity act = null;
    protected ProgressDialog mProgressDialog;
    /**
     * Maps each store's trimmed name to its map marker, plus the current-location marker under its
     * own key. Two stores with the same trimmed name share one entry, and the later one wins.
     */
    protected HashMap<String, Marker> markerHashMap = new HashMap<String, Marker>();
    protected GoogleMap mGoogleMap;
    protected ClusterManager<MarkerItem> mClusterManager;
    protected View view;
    protected Button buttonCurrentLocation;
    protected boolean areLocationsLoaded;
    /**
     * Set from the card's maximum store radius in onCreateView.
     */
    protected int MAX_SEARCH_DISTANCE;
    /**
     * Stores within this distance count as close in arrangeMap. The unit is whatever
     * Util.distanceBetweenTwoPoints returns, because the two values are compared directly.
     */
    protected static double MAX_ZOOM_DISTANCE = 3;
    protected Location mCurrentLocation;
    protected Dialogs mDialog;
    protected LatLng mCurrentLocationLatLng;
    /**
     * Static, so it is decoded once and shared by every renderer instance.
     */
    protected static Bitmap bitmapClusterIcon;
    protected Marker searchLocationMarker;
    protected LatLng searchLocation;
    /**
     * One-shot flag. Once set, arrangeMap and setMapBoundryAndZoom no longer move the camera for a
     * location fix.
     */
    public boolean isMapAnimatedForUser;
    /**
     * One-shot flag, so distances from the user are set and sorted only on the first usable fix.
     */
    public boolean isDistanceCalculated;
    public boolean isCurrentLocMarkerDrawn = false;
    /**
     * The card's location list. Sorting reorders it in place, and getBusinessLocation returns this
     * same reference, so callers see the current order.
     */
    protected ArrayList<BusinessLocation> mLocations;
    protected IGalberiaMapFragment mIGalberiaMapFragment = null;
    /**
     * Padding in pixels around the bounds in showCloseLocations. onCreateView sets it from 90dp.
     */
    protected int padding_for_markers = 0;


    /**
     * The host implements this to refresh its store list whenever distances or ordering change.
     */
    public interface IGalberiaMapFragment {
        void onLocationUpdate();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is ready here, so code that uses mGoogleMap can run from this point.
        mGoogleMap = googleMap;
        if(getResources().getBoolean(R.bool.doShowMapClustering)) {
            // Must run before setMarkersOnMap, which adds items to mClusterManager when clustering
            // is on and would fail on a null manager.
            initClusterManager();
        }
        if (isGoogleMapsInstalled()) {
            setMarkersOnMap();
            // setMarkersOnMap already framed every pin, so this second call repeats the same
            // framing.
            moveToShowAllLocations(false);
        } else
            showNoGoogleServiceDialog();
        buttonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCurrentLocation();
            }
        });
        // No fix exists yet, so mCurrentLocationLatLng is usually null here. setDistance then
        // clears every distance and skips the sort.
        resetSearchedLocations();
    }


    protected void setPaddingForMarkers(int padding) {

        // Converts density-independent units to pixels for the current activity, because
        // newLatLngBounds expects pixels.
        padding_for_markers = Util.convertDpToPixel(padding, this.act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_fragment_tab_map, container, false);
        act = getActivity();
        setPaddingForMarkers(90);
        // Looks the map fragment up through this fragment's own fragment manager. The map arrives
        // later in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragment_google_map_view);
        mapFragment.getMapAsync(this);
        mApp = GalberiaApplication.getAppliation();
        buttonCurrentLocation = (Button) view.findViewById(R.id.view_map_button_current_location);
        mDialog = new Dialogs(act);
        // Reads the locations and radius here, before the map is ready, so setMarkersOnMap has
        // data when onMapReady calls it.
        mLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
        MAX_SEARCH_DISTANCE = GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();
        return view;
    }

    protected void initClusterManager() {
        // Routes camera changes and marker clicks through the cluster manager so it can re-cluster
        // on zoom and dispatch clicks to the four listeners below.
        mClusterManager = new ClusterManager<MarkerItem>(act, mGoogleMap);
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // IconRenderer's constructor reads mGoogleMap and mClusterManager, so both must be
        // assigned before this line.
        mClusterManager.setRenderer(new IconRenderer());
    }

    @Override
    public void onDestroyView(){
        // Removes the map fragment by id when this view is torn down. Any exception from the
        // lookup or commit is printed and swallowed.
        super.onDestroyView();
        try {
            Fragment frag = (Fragment) ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragment_google_map_view));
            if (frag != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(frag);
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return mLocations;
    }




    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host that does not implement IGalberiaMapFragment fails at attach time. Many methods
        // also cast act to MapStoresActivity, so the host must be that class as well.
        if ((activity == null) || !(activity instanceof IGalberiaMapFragment)) {
            throw new RuntimeException("Activity must implement GalberiaMapFragment.IGalberiaMapFragment interface");
        }

        // Kept so location and search changes can be pushed to the host.
        this.mIGalberiaMapFragment = (IGalberiaMapFragment) activity;
    }

    public static GalberiaMapFragment newInstance() {
        // Takes no arguments, so all data comes from the application's current card in
        // onCreateView.
        GalberiaMapFragment myFragment = new GalberiaMapFragment();
        return myFragment;
    }

    protected void setMarkersOnMap() {
        // With clustering on, each marker is still created so its position can sit in
        // markerHashMap for bounds building. It is then taken off the map and the cluster manager
        // draws a MarkerItem in its place.
        boolean isClusteringEnabled = getResources().getBoolean(R.bool.doShowMapClustering);
        for ( int i = 0; i < mLocations.size(); i++) {
            BusinessLocation businessLocation = mLocations.get(i);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)));
            marker.setTitle(businessLocation.getName());
            // Keyed by the trimmed name. arrangeMap and moveToShowAllLocations look markers up
            // with the same trim.
            markerHashMap.put(businessLocation.getName().trim(), marker);
            if (isClusteringEnabled) {
                mClusterManager.addItem(new MarkerItem(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), businessLocation.getName()));
                marker.remove();
            }
        }
        moveToShowAllLocations(false);
        // Opens the detail screen for the first store whose untrimmed name equals the tapped
        // marker's title. If no store matches, the tap does nothing.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Util.hideKeypad(act, view);
                for ( int i = 0; i < mLocations.size(); i++) {
                    if (mLocations.get(i).getName().equals(marker.getTitle())) {
                        // Passes the matched BusinessLocation as an extra to the activity named by
                        // the INTENT_STORE_DETAIL string.
                        startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", mLocations.get(i)));
                        break;
                    }
                }
            }

        });
    }

    protected void setMarkersOnMapCurrentLocation() {
        if(getResources().getBoolean(R.bool.doShowMapClustering)) {
            // With clustering, the current-location marker goes into its own marker collection and
            // is also stored in markerHashMap.
            Marker currentMarker = mClusterManager.getMarkerManager().newCollection().addMarker(setDefaultMaker(getResources().getBoolean(R.bool.doShowDefaultMapPin), mCurrentLocationLatLng));
            // The title is the localized current-location string, so the store-detail info window
            // handler never matches it.
            currentMarker.setTitle(getString(R.string.str_current_location));
            markerHashMap.put("current_locaion", currentMarker);
        } else {
            // doShowDefaultMapPin chooses between the stock pin and the custom current-location
            // drawable.
            Marker currentMarker = mGoogleMap.addMarker(setDefaultMaker(getResources().getBoolean(R.bool.doShowDefaultMapPin), mCurrentLocationLatLng));
            currentMarker.setTitle(getString(R.string.str_current_location));
            markerHashMap.put("current_locaion", currentMarker);
        }
    }

    protected void animateCamera(BusinessLocation businessLocation) {
        // Centers on the store at a fixed zoom level of 10.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), 10);
        mGoogleMap.animateCamera(cameraUpdate);
    }

    public void gotLocation(Location location) {
        // A null fix is ignored. A fix with latitude exactly 0 is also skipped as unusable.
        if (location != null) {
            mCurrentLocation = location;
            if (mCurrentLocation.getLatitude() != 0) {
                mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                // Publishes the fix to the application so other screens can read it.
                GalberiaApplication.getAppliation().setLocation(mCurrentLocation);
                // Draws the current-location marker only once, and only after the map exists. A
                // fix that arrives before onMapReady draws nothing until a later fix.
                if (mCurrentLocationLatLng != null && mCurrentLocationLatLng.latitude != 0 && !isCurrentLocMarkerDrawn && mGoogleMap != null) {
                    setMarkersOnMapCurrentLocation();
                    isCurrentLocMarkerDrawn = true;
                }

                try {
					// Distances are computed and the list sorted only on the first fix. Later
					// fixes move the marker logic but keep the original distances.
					if (!isDistanceCalculated) {
                        setDistance(mCurrentLocationLatLng);
                        isDistanceCalculated = true;
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}

                // Skipped before the map is ready, which leaves isMapAnimatedForUser unset for a
                // later fix.
                if (mGoogleMap != null)
                    arrangeMap();
                if (mIGalberiaMapFragment != null) {
                    // With location filtering on, the host is told only when the search box is
                    // empty or a search has been performed. Without filtering, it is always told.
                    if ((((MapStoresActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering))) {
                        if (((MapStoresActivity) act).searchLocationEditText.getText() != null && (((MapStoresActivity) act).searchLocationEditText.getText().toString().trim().length() == 0 || ((MapStoresActivity) act).isSearchPerformed()))
                            mIGalberiaMapFragment.onLocationUpdate();
                    } else
                        mIGalberiaMapFragment.onLocationUpdate();
                }

            }
        }
    }

    public void arrangeMap() {

        // Needs distances already set. If any distance is null, parseDouble throws and the catch
        // below drops the whole rearrangement.
        if (mLocations != null && mLocations.size() > 0) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean anyCloseLocation = false;
                for (int i = 0; i < mLocations.size(); i++) {
                    // Collects every store within MAX_ZOOM_DISTANCE. For example, distances 1.2,
                    // 2.8 and 5.0 with a limit of 3 add the first two markers.
                    if (Double.parseDouble(mLocations.get(i).getDistance()) <= MAX_ZOOM_DISTANCE) {
                        anyCloseLocation = true;
                        Marker marker = markerHashMap.get(mLocations.get(i).getName().trim());
                        builder.include(marker.getPosition());
                    }
                }
                if (anyCloseLocation) {
                    if (!isMapAnimatedForUser) {
                        isMapAnimatedForUser = true;
                        // This key must match the one written in setMarkersOnMapCurrentLocation
                        // character for character. Both branches there store it.
                        final Marker m = markerHashMap.get("current_locaion");
                        // Adds the user's own marker so the framed view shows both the user and
                        // the close stores.
                        builder.include(m.getPosition());
                        showCloseLocations(builder);
                    }
                } else {
                    // No store is close. mLocations was sorted by distance in setDistance, so
                    // index 0 is the nearest store.
                    LatLng nearestStore = new LatLng(mLocations.get(0).getLatitude(), mLocations.get(0).getLongitude());
                    setMapBoundryAndZoom(nearestStore);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    protected void showCloseLocations(LatLngBounds.Builder builder) {
        // build throws if nothing was included. Every caller wraps this in a try block.
        LatLngBounds bounds = builder.build();
        // Uses moveCamera, not animateCamera, so the camera jumps to the fitted bounds at once.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding_for_markers);
        mGoogleMap.moveCamera(cu);
    }

    protected void setDistance(LatLng destinationLatLng) {
        for (int i = 0; i < mLocations.size(); i++) {
            BusinessLocation currentLocation = mLocations.get(i);
            LatLng eachLocationLatLong = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // A null origin clears every distance to null instead of leaving stale values.
            if (destinationLatLng != null) {
                mLocations.get(i).setDistance(String.valueOf(Util.distanceBetweenTwoPoints(destinationLatLng, eachLocationLatLong)));
            } else {
                mLocations.get(i).setDistance(null);
            }
        }
        // Sorting is skipped for a null origin because parseDouble would throw on the null
        // distances.
        if (destinationLatLng != null)
            sortLocations();
    }

    protected void sortLocations() {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation o1, BusinessLocation o2) {
                // Orders ascending by parsed distance. For example, "4.5", "0.7" and "2.0" sort to
                // 0.7, 2.0, 4.5.
                Double p1 = Double.parseDouble(o1.getDistance());
                Double p2 = Double.parseDouble(o2.getDistance());
                return p1.compareTo(p2);
            }
        });
    }

    public void performSearchAction(String locationToSearch) {
        Util.hideKeypad(act, view);
        // An empty query does nothing beyond hiding the keypad.
        if (locationToSearch.length() > 0) {
            if (Util.hasInternetAccess(act)) {
                // Not cancelable, so the dialog stays until a response or error handler dismisses
                // it.
                showProgressDialog(null, getString(R.string.fetch_store), false);
                Response.Listener<String> onSuccess = new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String result) {
                        ((MapStoresActivity) act).searchSuccessfullyPerformed = true;
                        // The success path leaves dismissing the progress dialog to
                        // onSearchedLocationRecived.
                        onSearchedLocationRecived(MapsJSONParser.getLocationDetails(result));
                        Analytic.sendEvent(getString(R.string.ga_Screen_StoreLocator), getString(R.string.ga_event_LocationSearch), getString(R.string.ga_event_LocationSearch), getString(R.string.ga_action_LocationSeachSucess), null);
                    }
                };

                Response.ErrorListener onError = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        Analytic.sendEvent(getString(R.string.ga_Screen_StoreLocator), getString(R.string.ga_event_LocationSearch), getString(R.string.ga_event_LocationSearch), getString(R.string.ga_action_LocationSearchFailure), null);
                        // Error text is shown only when the host is a ConfigCheckActivity and the
                        // error is not an authorization failure. Otherwise only the dialog is
                        // dismissed and the event logged.
                        if (act instanceof ConfigCheckActivity) {
                            if (!((ConfigCheckActivity) act).isAuthorizationFailure(error, true))
                                ((ConfigCheckActivity) act).showAlertDialog(act, null, new CustomVolleyError(error).getErrorMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                        }
                    }
                };
                // Sends the free-text query to a geocoding request. The response arrives later on
                // one of the two listeners above.
                GoogleMaps.findAddressFromLocationString(act, locationToSearch, onSuccess, onError);
            } else {
                // With no connection, no request is made and a notice is shown instead.
                CroutonUtility.showCustomCroutonView(act);
            }
        }
    }

    protected void onSearchedLocationRecived(LocationAddress location) {
        // Accepts only a case-insensitive "Ok" status with at least one result, and then uses the
        // first result's coordinates.
        if (location.getStatus().equalsIgnoreCase("Ok") && checkIfLocationNull(location)) {
            searchLocation = new LatLng(location.getResult().get(0).getLatitude(), location.getResult().get(0).getLongitude());
            // A false return means no stores were available. A true return already handled its own
            // message, including the out-of-range dialog.
            if (!setmSearchedStoreLocations(searchLocation)) {
                dismissProgressDialog();
                ((MapStoresActivity) act).searchLocationEditText.setText("");
                mDialog.showDialog(getResources().getString(R.string.map_search_error));
            }
            // Dismissing twice is harmless because dismissProgressDialog checks that the dialog is
            // still showing.
            dismissProgressDialog();
        } else {

            ((MapStoresActivity) act).searchLocationEditText.setText("");
            mDialog.showDialog(getResources().getString(R.string.map_search_error));
            dismissProgressDialog();
        }
    }

    public void clearSearchMarker() {
        if (searchLocationMarker != null)
            searchLocationMarker.remove();
    }


    /**
     * Rewrites every store's distance relative to the searched point. The result tells
     * onSearchedLocationRecived whether to show its generic error.
     */
    protected Boolean setmSearchedStoreLocations(LatLng destinationLatLng) {
        Boolean b;
        // A radius of 0 turns off the range check entirely.
        int maxStoreDistanceRadius = GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();
        int locationsWithinRange = 0;
        for (int i = 0; i < mLocations.size(); i++) {
            BusinessLocation currentLocation = mLocations.get(i);
            LatLng eachLocationLatLong = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            double distance = Util.distanceBetweenTwoPoints(destinationLatLng, eachLocationLatLong);
            mLocations.get(i).setDistance(String.valueOf(distance));
            // Strictly less than the radius. With radius 25, a store at 25.0 is out of range and
            // one at 24.9 is in.
            if (maxStoreDistanceRadius != 0 && distance < maxStoreDistanceRadius)
                locationsWithinRange++;
        }
        if (locationsWithinRange == 0 && maxStoreDistanceRadius != 0) {
            // Puts distances back relative to the user before showing the radius message. True is
            // returned so the caller does not add a second dialog.
            resetSearchedLocations();
            mDialog.showDialog(getString(R.string.str_no_location_found, maxStoreDistanceRadius));
            b = true;
        } else if (mLocations.size() < 1) {
            resetSearchedLocations();
            b = false;
        } else {
            // Sorts nearest first and then frames the search pin together with the in-range
            // stores.
            sortNearByStoresListbyDistance();
            if (((MapStoresActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering)) {
                if (mIGalberiaMapFragment != null) {
                    mIGalberiaMapFragment.onLocationUpdate();
                }
            }
            b = true;
        }
        return b;
    }



    protected void sortNearByStoresListbyDistance() {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation o1, BusinessLocation o2) {
                // Uses the same ascending comparison as sortLocations. The difference is the
                // camera move that follows.
                Double p1 = Double.parseDouble(o1.getDistance());
                Double p2 = Double.parseDouble(o2.getDistance());
                return p1.compareTo(p2);
            }
        });
        moveToShowAllLocations(true);
    }

    public boolean isGoogleMapsInstalled() {
        // Checks whether Google Play services is available, not the Maps app itself. Any result
        // other than SUCCESS counts as missing.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        return false;
    }

    protected void showNoGoogleServiceDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.dialog_get_googleplay);
        dialog.setTitle(act.getString(R.string.str_get_google_play_sevices));
        // The dialog cannot be dismissed by back or by an outside touch, so OK is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoogleMapsListener();
            }
        });
        dialog.show();
    }

    protected void getGoogleMapsListener() {
        // Opens the Play Store page for Google Play services and then closes the host activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
        startActivity(intent);
        try {
            act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean checkIfLocationNull(LocationAddress location) {
        // True means the address holds at least one usable result.
        if (location != null && location.getResult() != null && location.getResult().size() > 0)
            return true;
        return false;
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog(String title, String message, boolean cancelable) {
        // Closes any earlier dialog first, so only one progress dialog is ever tracked.
        dismissProgressDialog();
        try {
            // Indeterminate. A failure to show, for example when the activity window is gone, is
            // printed and ignored.
            mProgressDialog = ProgressDialog.show(act, title, message, true, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSearchedLocations() {
        ((MapStoresActivity) act).searchSuccessfullyPerformed = false;
        // Recomputes distances from the user's position, or clears them to null if no fix exists
        // yet.
        setDistance(mCurrentLocationLatLng);
        if ((((MapStoresActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering))) {
            if (mIGalberiaMapFragment != null) {
                mIGalberiaMapFragment.onLocationUpdate();
            }
        }
    }



    public void moveToCurrentLocation() {
        if (mCurrentLocationLatLng != null) {
            // Animates to the user's position at zoom 10. Without a fix, a short toast asks the
            // user to enable network or GPS.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatLng, 10);
            mGoogleMap.animateCamera(cameraUpdate);
        } else {
            Toast.makeText(act, R.string.map_msg_enable_newtwork_or_gps, Toast.LENGTH_SHORT).show();
        }
    }

    public void moveToShowAllLocations(boolean isSearchLocationAvailable) {
        if (isSearchLocationAvailable) {
            double maxStoreDistanceRadius = GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();
            if (mLocations != null && mLocations.size() > 0) {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Only one search pin exists at a time. The earlier pin is removed before the
                    // new one is added and included in the bounds.
                    if (searchLocation != null) {
                        if (searchLocationMarker != null)
                            searchLocationMarker.remove();
                        searchLocationMarker = mGoogleMap.addMarker(setSearchDefaultMaker(false, searchLocation));
                        builder.include(searchLocationMarker.getPosition());
                    }
                    for (int i = 0; i < mLocations.size(); i++) {
                        double distance = 0;
                        try {
                            // A missing or unparseable distance becomes 0, which is inside any
                            // nonzero radius, so that store is still framed.
                            distance = Double.parseDouble(mLocations.get(i).getDistance());
                        } catch (Exception e) {
                            distance = 0;
                        }

                        // With a radius of 0 no store passes, so only the search pin is framed.
                        if (maxStoreDistanceRadius != 0 && distance < maxStoreDistanceRadius) {
                            Marker marker = markerHashMap.get(mLocations.get(i).getName().trim());
                            builder.include(marker.getPosition());
                        }
                    }
                    showCloseLocations(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Frames every store marker whatever its distance. An empty list makes build
                // throw, and the catch swallows it.
                for (int i = 0; i < mLocations.size(); i++) {
                    Marker marker = markerHashMap.get(mLocations.get(i).getName().trim());
                    builder.include(marker.getPosition());
                }
                showCloseLocations(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setMapBoundryAndZoom(LatLng startPoint) {
        try {
            if (!isMapAnimatedForUser) {
                // The flag is set before the bounds are built, so this framing runs at most once
                // even if building fails.
                isMapAnimatedForUser = true;
                LatLngBounds bounds = new LatLngBounds.Builder().include(startPoint).include(mCurrentLocationLatLng).build();
                // Animates to fit the nearest store and the user with 50 pixels of padding.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected class IconRenderer extends DefaultClusterRenderer<MarkerItem> {
        /**
         * Uses the application object as the context, so decoding the icon does not depend on the
         * activity.
         */
        protected final Context context = mApp;

        public IconRenderer() {
            super(mApp, mGoogleMap, mClusterManager);
            if (bitmapClusterIcon == null)
                bitmapClusterIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_store);
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem markerItem, MarkerOptions markerOptions) {
            // Every unclustered item gets the shared store bitmap and its name as the info window
            // title.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapClusterIcon)).title(markerItem.name);
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(MarkerItem item) {

    }

    @Override
    public boolean onClusterItemClick(MarkerItem item) {
        // Returning false leaves the click unconsumed, so the map's default marker behavior still
        // runs.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MarkerItem> cluster) {

    }

    @Override
    public boolean onClusterClick(final Cluster<MarkerItem> cluster) {
        // Returning false here also leaves default handling in place, so a cluster tap shows no
        // custom behavior.
        return false;
    }

    protected MarkerOptions setDefaultMaker(boolean isDefault, LatLng latLngCurrent) {

        // true gives the map's stock pin. false gives the custom current-location drawable.
        return (isDefault) ? (new MarkerOptions().position(latLngCurrent)) : (new MarkerOptions().position(latLngCurrent).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_current_location)));
    }

    protected MarkerOptions setSearchDefaultMaker(boolean isDefault, LatLng latLngCurrent) {

        // Same choice as setDefaultMaker but with the search-pin drawable. moveToShowAllLocations
        // passes false.
        return (isDefault) ? (new MarkerOptions().position(latLngCurrent)) : (new MarkerOptions().position(latLngCurrent).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search_pin)));
    }

}
