// Stand-in for Google Maps' Marker: a marker shown on the stand-in map, holding the options it was
// added with; remove() takes it off the map's list of shown markers.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final Collection<Marker> mShownOn;
    private String mTitle;

    /**
     * @param shownOn the map's collection of shown markers, which the caller adds this marker to
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mTitle = options.mTitle;
        mShownOn = shownOn;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void remove() {
        mShownOn.remove(this);
    }
}
