/*
 * Shows one store's details and places it on a Google map. The store comes from the launching
 * intent: its name, address, distance, phone, opening hours, wifi and brand badges, and an Uber
 * button. onCreate inflates the layout, finds the views and reads the BusinessLocation extra;
 * setView then fills the views from it, so businessLocation must be set before any fill method
 * runs. The map arrives later through onMapReady, which pins and zooms on the store and, when a
 * current location is known, adds a user pin; that same location later becomes the Uber pickup.
 * callBranch, showRoute and the Uber button hand off to the dialer, a maps app or the Uber app.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class MapStoreDetailActivity extends ConfigCheckActivity implements
	OnMapReadyCallback {

    /**
     * The store shown on this screen, read once from the intent extra; every fill, map and Uber
     * method reads from it.
     */
    protected BusinessLocation businessLocation;
    protected ProgressDialog mProgressDialog;
    /**
     * Null until onMapReady runs, so addMarker must only be called after the map is delivered.
     */
    protected GoogleMap mGoogleMap;
    /**
     * Set in onMapReady from getLocation; when it stays null, bookUber sends a request without
     * pickup coordinates.
     */
    protected Location currentLocation;
    protected RelativeLayout storeTimingView;
    protected View viewSeperator1;
    /**
     * businessDay3 and businessTime3 stay null when the layout has no third timing row, and
     * setHoursOfOperation checks for that.
     */
    protected TextView businessDay1, businessDay2,businessDay3;
    protected TextView businessTime1, businessTime2,businessTime3;
    protected TextView phoneTextView;
    protected Button callBranch;
    protected View brandImage1,brandImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	startLocationUpdates();
	setContentView(R.layout.activity_map_store_details);
	performDefaultAction();
    }

    protected void performDefaultAction() {
	initializeUiComponents();
	// The launching intent must carry the store under this key; if it is missing, the cast yields
	// null and setView fails on its first getter.
	businessLocation = (BusinessLocation) getIntent().getSerializableExtra(
		"EXTRA_MAP_BUSINESS_LOCATION");
	// Runs after initializeUiComponents because the fill methods write into the view fields found
	// there.
	setView();
    }

    private void initializeUiComponents() {
	SupportMapFragment fm = (SupportMapFragment) this
		.getSupportFragmentManager().findFragmentById(
			R.id.fragment_google_map_store_view);
	// The map is delivered later to onMapReady, which reads businessLocation, assigned just after
	// this method returns.
	fm.getMapAsync(this);
	storeTimingView = (RelativeLayout) findViewById(R.id.view_map_store_timing_layout);
	viewSeperator1 = findViewById(R.id.view_map_store_sep_1);
	businessDay1 = (TextView) findViewById(R.id.view_text_store_day_timing_1);
	businessDay2 = (TextView) findViewById(R.id.view_text_store_day_timing_2);
	businessTime1 = (TextView) findViewById(R.id.view_text_store_clock_timing_1);
	businessTime2 = (TextView) findViewById(R.id.view_text_store_clock_timing_2);
	// The third timing row is optional in some layouts
	if (findViewById(R.id.view_text_store_day_timing_3) != null
		&& findViewById(R.id.view_text_store_clock_timing_3) != null) {
	    businessDay3 = (TextView) findViewById(R.id.view_text_store_day_timing_3);
	    businessTime3 = (TextView) findViewById(R.id.view_text_store_clock_timing_3);
	}
	brandImage1 = findViewById(R.id.view_map_detail_business_brand1);
	brandImage2 = findViewById(R.id.view_map_detail_business_brand2);
    }

    protected void addMarker() {
		// The title is set on the Marker the map returns, not on the options, so it needs a live
		// mGoogleMap.
		mGoogleMap.addMarker(
			       new MarkerOptions().position(
			      new LatLng(businessLocation.getLatitude(),
					      businessLocation.getLongitude())).icon(
					      BitmapDescriptorFactory
					      .fromResource(R.drawable.map_pin_store)))
					      .setTitle(businessLocation.getName());
			     }

    protected void setView() {
	TextView tvStoreName = (TextView) findViewById(R.id.view_map_text_store_name);
	tvStoreName.setText(businessLocation.getName());
	TextView tvStoreNameDetailView = (TextView) findViewById(R.id.view_map_detail_store_name);
	tvStoreNameDetailView.setText(businessLocation.getName());
	TextView storeAddress = (TextView) findViewById(R.id.view_map_detail_store_address);
	// String concatenation gives, for example, "12 Main St, Springfield, IL, 62701 "; any null
	// part prints as "null".
	storeAddress.setText(businessLocation.getAddress() + ", "
		+ businessLocation.getCityName() + ", "
		+ businessLocation.getState() + ", "
		+ businessLocation.getPostalCode() + " ");

	TextView tvDistance = (TextView) findViewById(R.id.view_map_detail_store_distance);
	// A distance of "2.5" shows as "2.5 " plus the unit string; a null distance shows as "0 " plus
	// the unit.
	if (getDistance() != null) {
	    tvDistance.setText(getDistance() + " "
		    + getResources().getString(R.string.str_distance_unit)
		    + " ");
	} else {
	    tvDistance.setText("0 "
		    + getResources().getString(R.string.str_distance_unit)
		    + " ");
	}
	checkPhoneAvailablity();
	setHoursOfOperation();
	// Wifi and Uber setup are wrapped so that an exception there still lets the remaining steps
	// run; setBranding is not wrapped.
	try {
		setFreeWifiAvailable();
	} catch (Exception e) {
		e.printStackTrace();
	}
	setBranding();
	try {
		initUber();
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    protected void initUber(){
    	// Tags are lowercased and trimmed, so "UBER" or " Uber " both match; the button also needs
    	// a non-empty client id from the current card.
    	if(TextUtils.isEmpty(businessLocation.getStoreTags())==false && businessLocation.getStoreTags().toLowerCase(
				).trim().contains("uber")){
    		String uberClientId=GalberiaApplication.getAppliation().getCurrentCard().getUberClientId();
    		if(uberClientId!=null&&uberClientId.length()>0){
    			findViewById(R.id.view_map_detail_book_uber).setVisibility(View.VISIBLE);
    	    	findViewById(R.id.view_map_detail_book_uber).setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					bookUber(businessLocation);
    	    			// The analytics event is sent after bookUber returns, whether or not a
    	    			// ride app was opened.
    	    			Analytic.sendEvent(getString(R.string.ga_event_uber),getString(R.string.ga_event_uber),getString(R.string.ga_event_uber),getString(R.string.ga_event_uber),null);
    	    			
    				}
    			});
    		}else{
    			findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
    		}
    	}else{
    		findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
    	}
    }
    protected void setBranding() {

		if(brandImage1 != null){
			// Case-insensitive substring match, so a tag such as "Cinnabon Express" also shows the
			// first badge; a layout without the badge view skips it.
			if(businessLocation.getStoreTags()!=null && businessLocation.getStoreTags().toLowerCase().contains("cinnabon")){
				brandImage1.setVisibility(View.VISIBLE);
			}else{
				brandImage1.setVisibility(View.GONE);
			}
		}
	  if(brandImage2 != null){
			if(businessLocation.getStoreTags()!=null && businessLocation.getStoreTags().toLowerCase().contains("coca cola")){
				brandImage2.setVisibility(View.VISIBLE);
			}else{
				brandImage2.setVisibility(View.GONE);
			}
		}
	}
    
    protected void setFreeWifiAvailable(){
    	
    	LinearLayout locationWifi=(LinearLayout) findViewById(R.id.storeListWifi);
    	
		// Unlike the Uber and brand checks, this match is case-sensitive, so "wifi" hides the
		// icon; INVISIBLE keeps its space in the layout.
		if(businessLocation.getStoreTags()!=null && businessLocation.getStoreTags().contains("Wifi")){
			locationWifi.setVisibility(View.VISIBLE);
		}else{
			locationWifi.setVisibility(View.INVISIBLE);
		}
	}

    protected void setHoursOfOperation() {
	// Only runs when the location extra has at least one timing; otherwise every timing view keeps
	// its layout state.
	if (businessLocation.getLocationExtra() != null
		&& businessLocation.getLocationExtra().getArrStoreTiming() != null
		&& businessLocation.getLocationExtra().getArrStoreTiming()
			.size() > 0) {
	    ArrayList<BusinessLocation.StoreTiming> arrStoreTiming = businessLocation.getLocationExtra().getArrStoreTiming();
	    // Only the first entry decides whether the timing block and separator become visible; rows
	    // two and three are filled without changing visibility.
	    if (arrStoreTiming.get(0).getStartTime() != null
		    && arrStoreTiming.get(0).getStartTime().length() > 0) {
		storeTimingView.setVisibility(View.VISIBLE);
		viewSeperator1.setVisibility(View.VISIBLE);
		// Start and end times are joined with nothing between them, so any separator must already
		// be in the data.
		businessTime1.setText(arrStoreTiming.get(0).getStartTime()
			+ arrStoreTiming.get(0).getEndTime());
		businessDay1.setText(arrStoreTiming.get(0).getDay());
	    }
	    if (arrStoreTiming.size() > 1) {
		if (arrStoreTiming.get(1).getStartTime() != null
			&& arrStoreTiming.get(1).getStartTime().length() > 0) {
		    businessTime2.setText(arrStoreTiming.get(1).getStartTime()
			    + arrStoreTiming.get(1).getEndTime());
		    businessDay2.setText(arrStoreTiming.get(1).getDay());
		}

	    }
	    // The third row is filled only when the layout supplied both of its views and the list has
	    // a third entry.
	    if (businessTime3 != null && businessDay3 != null) {
		if (arrStoreTiming.size() > 2) {
		    if (arrStoreTiming.get(2).getStartTime() != null
			    && arrStoreTiming.get(2).getStartTime().length() > 0) {
			businessTime3.setText(arrStoreTiming.get(2)
				.getStartTime()
				+ arrStoreTiming.get(2).getEndTime());
			businessDay3.setText(arrStoreTiming.get(2).getDay());
		    }
		}

	    }
	}
    }

    /**
     * Default leaves the phone views as the layout defines them when there is no number;
     * subclasses can override it.
     */
    protected void setPhoneUnavilDeatils() {
	/* Do nothing */
	;
    }

    protected void setPhoneNumberWithDetails() {
	TextView tvPhoneNumber = (TextView) findViewById(R.id.view_map_detail_store_phone);
	tvPhoneNumber.setText(businessLocation.getPhoneNumber());
	findViewById(R.id.view_map_detail_store_phone).setVisibility(
		View.VISIBLE);
	findViewById(R.id.view_button_map_detail_call).setVisibility(
		View.VISIBLE);
	findViewById(R.id.view_map_detail_store_phone_string).setVisibility(
		View.VISIBLE);
    }

    protected String getDistance() {
	return businessLocation.getDistance();
    }

    protected void checkPhoneAvailablity() {
	// A null or empty phone number counts as unavailable.
	if (isPhoneNumberAvailable())
	    setPhoneNumberWithDetails();
	else
	    setPhoneUnavilDeatils();
    }

    public void callBranch(View v) {
	// Only the call button's id triggers a dial; ACTION_DIAL opens the dialer with the number
	// filled in and does not place the call.
	if (v.getId() == R.id.view_button_map_detail_call) {
	    Intent intent = new Intent(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse("tel:"
		    + businessLocation.getPhoneNumber()));
	    startActivity(intent);
	}
    }

    /**
     * Distance of 3.0 or less requests walking directions and anything farther requests driving,
     * for example "2.5" gives mode=w and "3.1" gives mode=d. A store whose distance is not known
     * (none was worked out before the location came) gets driving directions.
     */
    public void showRoute(View v) {
		if (isGpsEnabled() == true) {
			try {
			String uri = "http://maps.google.com/maps?daddr="
				+ businessLocation.getLatitude() + ","
				+ businessLocation.getLongitude(); // destination
			// A distance that isn't a number makes parseDouble throw, which the outer catch
			// absorbs, so no directions open.
			if (!Util.isEmptyString(businessLocation.getDistance()) && Double.parseDouble(businessLocation.getDistance()) <= 3.0) {
				uri += "&mode=w"; // Walking
			} else {
				uri += "&mode=d"; // Driving
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(uri));
			// Restricted to the Maps app package; without it the browser opens the same route.
			intent.setPackage("com.google.android.apps.maps");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Clearing the package lets any app that handles the URL take it when the Maps app
				// is absent.
				startActivity(intent.setPackage(null));
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(MapStoreDetailActivity.this,
					getString(R.string.map_msg_enable_gps),
					Toast.LENGTH_SHORT).show();
		}
		// Sent on every tap, whether GPS was off or the route failed to open.
		Analytic.sendEvent(getString(R.string.ga_Screen_StoreLocator),
				getString(R.string.ga_event_GetDirections),
				getString(R.string.ga_event_GetDirections),
				getString(R.string.ga_action_GetDirections), null);
	}

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	// The dialog is shown after super.onBackPressed and cannot be cancelled; onDestroy dismisses
	// it.
	mProgressDialog = ProgressDialog.show(this, null, getResources()
		.getString(R.string.loading_wait_message));
	mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Dismissing here keeps the progress dialog from outliving the activity's window.
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	}

    }

    @Override
    protected boolean finishOnAuthFail() {
	return false;
    }

    protected boolean isPhoneNumberAvailable() {
	// Returns true only for a non-null, non-empty number.
	if (businessLocation.getPhoneNumber() != null
		&& businessLocation.getPhoneNumber().length() > 0)
	    return true;
	else
	    return false;
    }

    protected MarkerOptions setDefaultMaker(boolean doShowDefaultMap,
    	    LatLng latLngCurrent) {
		// When true the map's default pin marks the user, otherwise the custom current-location
		// drawable does.
		if (doShowDefaultMap) {
		    return new MarkerOptions().position(latLngCurrent);
		} else {
		    return new MarkerOptions().position(latLngCurrent).icon(
			    BitmapDescriptorFactory
				    .fromResource(R.drawable.map_pin_current_location));
		}
    }
    
    protected void bookUber(BusinessLocation businessLocation){
    	// Repeats initUber's tag and client id checks, so if either fails nothing happens.
    	if(TextUtils.isEmpty(businessLocation.getStoreTags())==false && businessLocation.getStoreTags().toLowerCase(
				).trim().contains("uber")){
    		String uberClientId=GalberiaApplication.getAppliation().getCurrentCard().getUberClientId();
    		if(uberClientId!=null&&uberClientId.length()>0){
    			try {
    			    // Throws NameNotFoundException when the Uber app isn't installed, which jumps
    			    // to the store fallback below.
    			    getPackageManager().getPackageInfo(
    				    "com.ubercab", 1);
    				    		// With a known location both pickup and dropoff coordinates are
    				    		// sent, otherwise only dropoff; the nickname is Uri-encoded so its
    				    		// spaces and commas survive in the query.
    				    		if(currentLocation!=null){
    				    			String uri = "uber://?action=setPickup&client_id="+uberClientId+"&pickup[latitude]="+
    				    					currentLocation.getLatitude()+"&pickup[longitude]="+currentLocation.getLongitude()+
    				    					"&dropoff[latitude]="+businessLocation.getLatitude()+"&dropoff[longitude]="+businessLocation.getLongitude()+
    				    					"&dropoff[nickname]="+Uri.encode(businessLocation.getName()+" "+businessLocation.getAddress()+", "
    				    					+businessLocation.getCityName()+", "
    				    					+businessLocation.getState()+", "
    				    					+businessLocation.getPostalCode());
    					  			
    					  			Intent intent = new Intent(Intent.ACTION_VIEW);
    					  			intent.setData(Uri.parse(uri));
    					  			startActivity(intent);
    				    		}else{
    				    			String uri = "uber://?action=setPickup&client_id="+uberClientId+"&dropoff[latitude]="+
    				    					businessLocation.getLatitude()+"&dropoff[longitude]="+businessLocation.getLongitude()+
    				    					"&dropoff[nickname]="+Uri.encode(businessLocation.getName()+" "+businessLocation.getAddress()+", "
    				    					+businessLocation.getCityName()+", "
    				    					+businessLocation.getState()+", "
    				    					+businessLocation.getPostalCode());
    					  			
    					  			Intent intent = new Intent(Intent.ACTION_VIEW);
    					  			intent.setData(Uri.parse(uri));
    					  			startActivity(intent);
    				    		}
    				    		
    			} catch (PackageManager.NameNotFoundException e) {
    				// App not installed
    				try {
    				    // Opens the store app's listing first and falls back to the web listing
    				    // when no app handles market links.
    				    startActivity(new Intent(
    					    Intent.ACTION_VIEW,
    					    Uri.parse("market://details?id=com.ubercab")));
    				} catch (ActivityNotFoundException ex) {
    				    startActivity(new Intent(
    					    Intent.ACTION_VIEW,
    					    Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
    				}
    			}	

    		}
    		
    	}
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		addMarker();
		// Centres on the store at zoom level 10 before the user pin is added.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
				businessLocation.getLatitude(), businessLocation.getLongitude())
				, 10);
		mGoogleMap.animateCamera(cameraUpdate);
		// The location read here is kept in currentLocation for later Uber requests, and it also
		// decides whether a user pin appears.
		currentLocation = getLocation();
		if (currentLocation != null) {
			mGoogleMap.addMarker(setDefaultMaker(
					getResources().getBoolean(
							R.bool.doShowDefaultMapPin),
					new LatLng(currentLocation.getLatitude(),
							currentLocation.getLongitude())))
					.setTitle(getString(R.string.str_UserOnMap));
		}
	}

}
