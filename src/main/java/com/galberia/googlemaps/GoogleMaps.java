/*
 * Builds Google Geocoding request URLs and queues Volley requests for them, one path for address
 * text and one for a coordinate string. Both find methods follow the same order: build the URL,
 * take the shared queue from MyVolley, wrap the URL in a FindLocationNameRequest with a String
 * response type and high priority, add it to the queue, and return it so the caller keeps a
 * handle. The response or error arrives later through the Volley listeners passed in. The
 * instance's LocationAddress field is separate from these static calls.
 */
package com.galberia.googlemaps;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.FindLocationNameRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class GoogleMaps {

    /**
     * @param REVERSE_GEOCODING_BASE_URL
     *            = API to find address from coordinates
     * @param ADDRESS_LOOKUP_BASE_URL
     *            = API to find coordinates from address
     * @param API_GOOGLE_MAPS
     *            = settings for all kind of API
     * @param locationDetails
     *            = object to store details returned by API
     */

    private static String REVERSE_GEOCODING_BASE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
    private static String ADDRESS_LOOKUP_BASE_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=";
    private static String API_GOOGLE_MAPS = "&sensor=false";
    /**
     * Starts as an empty LocationAddress rather than null, so the getter returns an object even
     * before anything is assigned.
     */
    private LocationAddress locationDetails = new LocationAddress();

    public GoogleMaps(Context con) {
    }

    /**
     * Callback pair separating a found address from a failed lookup, which carries an error text.
     */
    public interface AddressListener {
        public void onLocationReceived(LocationAddress locationAddr);

        public void onLocationNotFound(String error);
    }

    /**
     * Unlike the address lookup, the coordinate string is appended without trimming or encoding,
     * so it must already suit the latlng parameter; a null becomes the text "null" in the URL.
     */
    public static String getReverserGeocodeUrl(String searchstring) {
        return REVERSE_GEOCODING_BASE_URL + searchstring + API_GOOGLE_MAPS;
    }

    /**
     * Whitespace runs collapse to one space before spaces become '+', so no "++" appears: "  12
     * Main   St " becomes "12+Main+St". Reserved characters are percent-encoded, and a null string throws
     * at trim.
     */
    public static String getAddressLookupUrl(String searchstring) {
        searchstring = searchstring.trim();
        searchstring = searchstring.replaceAll("\\s+", " ");
        try {
            searchstring = URLEncoder.encode(searchstring, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not expected to run;
            // wrapping it as unchecked spares callers a throws clause.
            throw new RuntimeException(e);
        }
        return ADDRESS_LOOKUP_BASE_URL + searchstring + API_GOOGLE_MAPS;
    }

    public static FindLocationNameRequest findAddressFromLocationString(final Context con, String searchstring,
                                                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {

        String url = getAddressLookupUrl(searchstring);
        RequestQueue queue = MyVolley.getRequestQueue();
        // The anonymous TypeToken subclass captures String as the reflective Type that the request
        // is built with.
        Type type = new TypeToken<String>() {
        }.getType();
        final FindLocationNameRequest lRequest = new FindLocationNameRequest(con, url, type, listener, errorListener, Request.Priority.HIGH);
        // Adding the request starts it asynchronously, so the request is returned before any
        // listener fires.
        queue.add(lRequest);
        return lRequest;
    }

    public static FindLocationNameRequest findAddressFromLocationCoordinates(Context con, String location, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        String url = getReverserGeocodeUrl(location);
        RequestQueue queue = MyVolley.getRequestQueue();
        Type type = new TypeToken<String>() {
        }.getType();
        FindLocationNameRequest lRequest = new FindLocationNameRequest(con, url, type, listener, errorListener, Request.Priority.HIGH);
        queue.add(lRequest);
        return lRequest;
    }

    public LocationAddress getLocationDetails() {
        return locationDetails;
    }

    private void setLocationDetails(LocationAddress locDetails) {
        this.locationDetails = locDetails;
    }

}
