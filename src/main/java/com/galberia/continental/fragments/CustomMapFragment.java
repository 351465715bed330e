/*
 * Map fragment that draws each store as a fixed pin and can hand the pins to a cluster manager
 * instead. Clusters show as text bubbles with their item count. Location fixes are saved on the
 * application. The current-location marker and the distance calculation each run once, and the
 * flags that guard them are shared between onMapReady and gotLocation, so whichever of the map or
 * the first fix arrives second draws the marker. After each fix the map is rearranged and the
 * listener is notified, subject to the location-filtering setting.
 */
package com.galberia.continental.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.MapStoresActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.continental.R;
import com.galberia.fragment.GalberiaMapFragment;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.utilities.Util;


public class CustomMapFragment extends GalberiaMapFragment{

	public static GalberiaMapFragment newInstance() {
		GalberiaMapFragment myFragment = new CustomMapFragment();

		return myFragment;
	}

	@Override
	protected void showCloseLocations(LatLngBounds.Builder builder) {
		// The bounds get 60 pixels of padding, and moveCamera jumps straight there without
		// animating.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 60);
		mGoogleMap.moveCamera(cu);
		int currentZoomLevel = (int) mGoogleMap.getMaxZoomLevel();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		// Covers a fix that arrived before the map was ready. A latitude of exactly 0 counts as no
		// fix, and the flag keeps gotLocation from drawing the marker a second time.
		if (mCurrentLocationLatLng != null && mCurrentLocationLatLng.latitude != 0
				&& !isCurrentLocMarkerDrawn) {
			setMarkersOnMapCurrentLocation();
			isCurrentLocMarkerDrawn = true;
			arrangeMap();
		}
	}

	@Override
	protected void initClusterManager() {
		super.initClusterManager();
		mClusterManager.setRenderer(new NekterIconRenderer());

	}

	@Override
	public void gotLocation(Location location) {
		if (location != null) {
			mCurrentLocation = location;
			// A fix whose latitude is 0 is ignored completely: nothing is saved, drawn or
			// reported.
			if (mCurrentLocation.getLatitude() != 0) {
				mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(),
						mCurrentLocation.getLongitude());
				GalberiaApplication.getAppliation().setLocation(mCurrentLocation);
				// The marker is drawn here only if the map already exists; otherwise onMapReady
				// draws it later.
				if (mCurrentLocationLatLng != null && mCurrentLocationLatLng.latitude != 0
						&& !isCurrentLocMarkerDrawn && mGoogleMap != null) {
					setMarkersOnMapCurrentLocation();
					isCurrentLocMarkerDrawn = true;

				}
				try {
					// If setDistance throws, the flag stays false, so the next fix tries the
					// calculation again.
					if (!isDistanceCalculated) {
						setDistance(mCurrentLocationLatLng);
						isDistanceCalculated = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mGoogleMap != null) {
					arrangeMap();
				}
				if(mIGalberiaMapFragment!=null){
					// With filtering on, the listener is told only when the search box is blank or
					// a search has already run, so a typed query that has not been searched yet is
					// not replaced. The cast assumes the host activity is a MapStoresActivity.
					if(act.getResources().getBoolean(R.bool.enableLocationFiltering)){
						if(((MapStoresActivity)act).searchLocationEditText.getText()!=null){
							if((((MapStoresActivity)act).searchLocationEditText.getText().toString().trim().length()==0)||((MapStoresActivity)act).isSearchPerformed()){
							mIGalberiaMapFragment.onLocationUpdate();
							}
						}
					}else{
					mIGalberiaMapFragment.onLocationUpdate();
					}
				}


			}
		}
	}

	@Override
	protected void setMarkersOnMap() {
		final boolean isClusteringEnabled = getResources().getBoolean(R.bool.doShowMapClustering);
		for (int i = 0; i < mLocations.size(); i++) {
			BusinessLocation businessLocation = mLocations.get(i);
			// Adding marker on google map
			Marker marker = mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)));
			marker.setTitle(businessLocation.getName());
			// Markers are keyed by their trimmed name, so two stores with the same name leave only
			// the later marker in the map.
			markerHashMap.put(businessLocation.getName().trim(), marker);
			if (isClusteringEnabled) {
				// Add cluster items (markers) to the cluster manager.
				mClusterManager.addItem(new MarkerItem(
						new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()),
						businessLocation.getName()));
				// With clustering on, the cluster manager draws the store instead, so the marker
				// is taken off the map at once. It stays recorded in markerHashMap.
				marker.remove();
			}
		}
		moveToShowAllLocations(false);
		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Util.hideKeypad(act, view);
				// The tapped store is found by comparing its untrimmed name to the marker title.
				// The first match opens the detail screen and the loop stops.
				for (int i = 0; i < mLocations.size(); i++) {
					BusinessLocation businessLocation = mLocations.get(i);
					if (businessLocation.getName().equals(marker.getTitle())) {
						startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL))
								.putExtra("EXTRA_MAP_BUSINESS_LOCATION", businessLocation));
						break;
					}
				}
			}
		});
	}

	protected class NekterIconRenderer extends DefaultClusterRenderer<MarkerItem> {
		private final IconGenerator mIconGenerator;
		private SparseArray<BitmapDescriptor> mIcons = new SparseArray<BitmapDescriptor>();

		private final Context context = mApp;
		private final float mDensity = context.getResources().getDisplayMetrics().density;

		public NekterIconRenderer() {
			super(mApp, mGoogleMap, mClusterManager);
			mIconGenerator = new IconGenerator(mApp);
			// Cluster counts passed to makeIcon are drawn inside this bubble layout.
			mIconGenerator
					.setContentView((ViewGroup) LayoutInflater.from(CustomMapFragment.this.getActivity()).inflate(R.layout.text_bubble, null));
		}

		@Override
		protected void onBeforeClusterItemRendered(MarkerItem businessLocation, MarkerOptions markerOptions) {
			// Draw a single store.
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store))
					.title(businessLocation.name);
			mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {
			// Draw a cluster of stores.
			int bucket = cluster.getSize();
			// The cache key is the exact cluster size. A cluster of 7 builds the icon "7" once,
			// and every later 7-item cluster reuses it.
			BitmapDescriptor descriptor = mIcons.get(bucket);
			if (descriptor == null) {
				// Icon showing the cluster size, cached per size
				descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon("" + bucket));
				mIcons.put(bucket, descriptor);
			}
			mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
			markerOptions.icon(descriptor);
		}
	}

}
