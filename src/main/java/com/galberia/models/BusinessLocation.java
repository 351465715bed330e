/*
 * Holds one store location as parsed from JSON, using the Gson field names in the @SerializedName
 * annotations, and loads lists of such locations from the store-locator API. One getLocations
 * overload sends the device coordinates and needs internet access. The other reads a cached
 * response first and requests only when that yields nothing. LocationExtra carries the
 * delivery-area vertices and store timings. getPolygon turns those vertices into map
 * PolygonOptions, and isPointInPolygon tests a point against the points of a drawn map Polygon.
 * The photo getters add the resource prefix to relative paths.
 */
package com.galberia.models;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessLocation implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 8539493188520219097L;
    @SerializedName("location_photos")
    private ArrayList<LocationPhotos> arrListlocationPhotos;
    @SerializedName("location_extra")
    private LocationExtra locationExtra;
    @SerializedName("photo_path")
    private String photoPath = null;
    @SerializedName("id")
    private int locationId;
    @SerializedName("name")
    private String name;
    /**
     * Defaults to "" so the getter returns an empty string rather than null when the value is
     * never set.
     */
    @SerializedName("effective_validation_type")
    private String validationType = "";
    @SerializedName("address")
    private String address = "";
    @SerializedName("latitude")
    private double latitude = 0;
    @SerializedName("longitude")
    private double longitude = 0;
    /**
     * Kept as the string the response supplies; nothing in this class computes it from latitude
     * and longitude.
     */
    @SerializedName("distance")
    private String distance = "";
    @SerializedName("pos_scanner_type")
    private String posScannerType;
    @SerializedName("phone_number")
    private String phoneNumber = "";
    @SerializedName("post_code")
    private String postalCode = "";
    @SerializedName("cuisine_type")
    private String cuisineType;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("loc_email")
    private String loc_email;
    @SerializedName("store_tags")
    private String storeTags;
    private boolean selected;
    private boolean isFav;

    public String getStoreTags() {
        return storeTags;
    }

    public void setStoreTags(String storeTags) {
        this.storeTags = storeTags;
    }

    public String getLoc_email() {
        return loc_email;
    }

    public void setLoc_email(String loc_email) {
        this.loc_email = loc_email;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setLatitude(double lat) {
        latitude = lat;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double lng) {
        longitude = lng;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String locationAddress) {
        address = locationAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phNo) {
        phoneNumber = phNo;
    }

    public String getAddress() {
        return address;
    }

    public void setValidationType(String type) {
        validationType = type;
    }

    public String getValidationType() {
        return validationType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setCuisineType(String cuisineType) {
        this.cuisineType = cuisineType;
    }

    public String getCuisineType() {
        return cuisineType;
    }

    public void setPhotoPath(String path) {
        photoPath = path;
    }

    /**
     * Absolute http or https paths are returned unchanged; a missing path comes back as null; any
     * other value is treated as relative and gets the resource prefix.
     */
    public String getPhotoPath() {
        if (photoPath == null) {
            return null;
        }
        if (android.webkit.URLUtil.isNetworkUrl(photoPath))
            return photoPath;
        else
            return AppSpecificConstatnts.getResourcePrefix() + photoPath;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setCityName(String cityName) {
        city = cityName;
    }

    public String getCityName() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPOSScannerType() {
        return posScannerType;
    }

    public void setPOSScannerType(String type) {
        posScannerType = type;
    }

    public LocationExtra getLocationExtra() {
        return locationExtra;
    }

    public void setLocationExtra(LocationExtra locationExtra) {
        this.locationExtra = locationExtra;
    }

    public ArrayList<LocationPhotos> getArrListlocationPhotos() {
        return arrListlocationPhotos;
    }

    public void setArrListlocationPhotos(ArrayList<LocationPhotos> arrListlocationPhotos) {
        this.arrListlocationPhotos = arrListlocationPhotos;
    }

    /**
     * Returns null when there is no internet access or the server gives no response string;
     * otherwise returns whatever JSONParser.getLocations produces.
     */
    public static ArrayList<BusinessLocation> getLocations(Context context, Location curLoc) {
        ArrayList<BusinessLocation> arrListLocations = null;
        if (Util.hasInternetAccess(context)) {
            double lat = 0;
            double lng = 0;

            // With no current location, lat and lng stay 0 and the query becomes
            // "?latitude=0.0&longitude=0.0", because Java prints a double as "0.0".
            if (curLoc != null) {
                lat = curLoc.getLatitude();
                lng = curLoc.getLongitude();
            }
            // For a location at 51.5, -0.12 this appends "?latitude=51.5&longitude=-0.12" to the
            // store-locator endpoint.
            String url = ApiHandler.getInstance().getApiStoreLocator() + "?latitude=" + lat + "&longitude=" + lng;
            HttpServiceInteractor requester = new HttpServiceInteractor();
            String jsonData = requester.getDataFromServer(url).getResponseString();
            if (jsonData != null)
                arrListLocations = JSONParser.getLocations(jsonData);
        }
        return arrListLocations;
    }

    /**
     * Checks the cache before the network, so while FILE_Locations_list holds a response that
     * parses to a non-null list, no request is made.
     */
    public static ArrayList<BusinessLocation> getLocations(Context context) {
        ArrayList<BusinessLocation> arrListLocations = null;
        String jsonData = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_Locations_list);
        if (jsonData != null)
            arrListLocations = JSONParser.getLocations(jsonData);

        // The request runs both when the cache is empty and when the cached text parses to null.
        if (arrListLocations == null) {
            String url = ApiHandler.getInstance().getApiStoreLocator();
            HttpServiceInteractor requester = new HttpServiceInteractor();
            jsonData = requester.getDataFromServer(url).getResponseString();
            if (jsonData != null) {
                arrListLocations = JSONParser.getLocations(jsonData);
                // Stores the raw response text rather than the parsed list, and stores it whenever
                // the response is non-null, even if parsing returned null.
                CacheOnApp.getInstance().cache(jsonData, AppSpecificConstatnts.FILE_Locations_list);
            }
        }
        return arrListLocations;
    }

    /**
     * Declared as an inner class, so each instance is tied to an enclosing BusinessLocation, and
     * serializing it also writes that enclosing object.
     */
    public class LocationExtra implements Serializable {
        private static final long serialVersionUID = 4770343916174632747L;
        @SerializedName("has_loyalty_program")
        @Deprecated
        private Boolean hasLoyaltyProgram;
        @SerializedName("store_number")
        private String storeNumber;
        @SerializedName("opening_times")
        @Deprecated
        private String openingTime;
        @SerializedName("online_order_url")
        private String orderOnlineUrl;
        @SerializedName("delivery_coordinates")
        private String deliveryCoordinates = "";
        private ArrayList<LatLong> arrPolygon = new ArrayList<LatLong>();
        @SerializedName("heading1")
        private String heading1 = "";
        @SerializedName("heading2")
        private String heading2 = "";
        @SerializedName("brand")
        private String brand;

        /**
         * Starts as an empty list, so callers can iterate it without a null check unless a setter
         * or the parsed JSON sets it to null.
         */
        @SerializedName("store_times")
        private ArrayList<StoreTiming> arrStoreTiming = new ArrayList<StoreTiming>();

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getHeading1() {
            return heading1;
        }

        public void setHeading1(String heading1) {
            this.heading1 = heading1;
        }

        public String getHeading2() {
            return heading2;
        }

        public void setHeading2(String heading2) {
            this.heading2 = heading2;
        }

        @Deprecated
        public Boolean hasLoyaltyProgram() {
            return hasLoyaltyProgram;
        }

        @Deprecated
        public void setHasLoyaltyProgram(Boolean hasLoyaltyProgram) {
            this.hasLoyaltyProgram = hasLoyaltyProgram;
        }

        public String getStoreNumber() {
            return storeNumber;
        }

        public void setStoreNumber(String storeNumber) {
            this.storeNumber = storeNumber;
        }

        public String getOnlineOrderUrl() {
            return orderOnlineUrl;
        }

        public void setOrderOnlineUrl(String orderOnlineUrl) {
            this.orderOnlineUrl = orderOnlineUrl;
        }

        public String getDeliveryCoordinates() {
            return deliveryCoordinates;
        }

        public void setDeliveryCoordinates(String deliveryCoordinates) {
            this.deliveryCoordinates = deliveryCoordinates;
        }

        public void setPolygonArray(ArrayList<LatLong> polyarray) {
            arrPolygon = polyarray;
        }

        public ArrayList<LatLong> getPolygonArray() {
            return arrPolygon;
        }

        public ArrayList<StoreTiming> getArrStoreTiming() {
            return arrStoreTiming;
        }

        public void setArrStoreTiming(ArrayList<StoreTiming> arrStoreTiming) {
            this.arrStoreTiming = arrStoreTiming;
        }

        /**
         * Turns "^"-separated entries of the form "day~start~end" into lines of "day:start-end".
         * For example, "Mon~9~5^Tue~9~5" gives "Mon:9-5\nTue:9-5\n", which keeps its trailing
         * newline.
         */
        @Deprecated
        public String getOpeningTime() {
            String newOpeningTime = "";
            // The caret is escaped because replaceAll takes a regex. The field itself is
            // overwritten with the newline form, which splits the same way on later calls.
            openingTime = openingTime.trim().replaceAll("\\^", "\n");
            String[] seprator = openingTime.split("\n");
            for (int index = 0; index < seprator.length; index++) {
                String[] subSeprator = seprator[index].split("~");
                // Entries that do not split into exactly three parts are dropped from the result.
                if (subSeprator.length == 3) {
                    String temp = subSeprator[0] + ":" + subSeprator[1] + "-" + subSeprator[2];
                    newOpeningTime = newOpeningTime + temp + "\n";
                }
            }
            newOpeningTime.trim();
            return newOpeningTime;
        }

        public void setOpeningTime(String openingTime) {
            this.openingTime = openingTime;
        }
    }

    /**
     * Stores boxed Doubles but returns primitives, so each getter unboxes its field.
     */
    public class LatLong implements Serializable {
        private static final long serialVersionUID = 75927938942294186L;
        private Double lat;
        private Double lng;

        public void setLatitude(Double latitude) {
            lat = latitude;
        }

        /**
         * Unboxing means this throws NullPointerException if lat was never set or was set to null;
         * getLongitude behaves the same way for lng.
         */
        public double getLatitude() {
            return lat;
        }

        public void setLongitude(Double longitude) {
            lng = longitude;
        }

        public double getLongitude() {
            return lng;
        }
    }

    public class StoreTiming implements Serializable {
        private static final long serialVersionUID = -7780911799825531375L;
        @SerializedName("day")
        private String day;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        /**
         * A null start time becomes "", so it can be concatenated directly.
         */
        public String getStartTime() {
            return startTime == null ? "" : startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * Adds the separator itself, so getStartTime() + getEndTime() gives "9:00 - 17:00", and a
         * null end leaves just "9:00".
         */
        public String getEndTime() {
            return endTime == null ? "" : " - " + endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    public class LocationPhotos implements Serializable {

        private static final long serialVersionUID = -7537207694517085607L;
        @SerializedName("image_type")
        private String imageType;
        @SerializedName("photo_url")
        private String photoUrl;

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        /**
         * Same rule as getPhotoPath: network URLs pass through, a missing URL comes back as null,
         * anything else gets the resource prefix.
         */
        public String getPhotoUrl() {
            if (photoUrl == null) {
                return null;
            }
            if (android.webkit.URLUtil.isNetworkUrl(photoUrl))
                return photoUrl;
            else
                return AppSpecificConstatnts.getResourcePrefix() + photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

    }

    /**
     * This method is use to get the location polygon
     *
     * @return PolygonOptions this is the return value
     */
    public PolygonOptions getPolygon() {
        // Returns null when locationExtra is null; an empty vertex list gives options with no
        // points.
        PolygonOptions polygon = null;
        if (locationExtra != null) {
            polygon = new PolygonOptions();
            for (int i = 0; i < locationExtra.getPolygonArray().size(); i++) {
                polygon.add(new LatLng(locationExtra.getPolygonArray().get(i).getLatitude(),
                        locationExtra.getPolygonArray().get(i).getLongitude()));
            }
        }
        return polygon;
    }

    /**
     * This is a method is use to find user current location intersect the polygon
     * or not
     */

    public Boolean isPointInPolygon(LatLong point, Polygon polygon) {
        List<LatLng> vertex = polygon.getPoints();
        int vertexCount = vertex.size();
        Boolean inside = false;
        // each edge spanning the point's longitude with a crossing at or above it toggles inside/outside
        for (int i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {
            if ((vertex.get(i).longitude >= point.getLongitude())
                    != (vertex.get(j).longitude >= point.getLongitude())) {
                // The division is reached only when exactly one endpoint's longitude is at or
                // above the point's, so the two longitudes differ and the denominator is never
                // zero.
                double offset = (vertex.get(j).latitude - vertex.get(i).latitude)
                        * (point.getLongitude() - vertex.get(i).longitude)
                        / (vertex.get(j).longitude - vertex.get(i).longitude);
                if (point.getLatitude() <= vertex.get(i).latitude + offset) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

}
