/*
 * Map point for the Google Maps clustering utility, holding a position fixed at construction with
 * a display name and an optional brand.
 */
package com.galberia.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerItem implements ClusterItem {
    private final LatLng mPosition;
    public final String name;
    /**
     * Empty string, not null, when the two-argument constructor is used.
     */
    public String brand = "";

    public MarkerItem(LatLng position, String name) {
        this.name = name;
        mPosition = position;
    }


    public MarkerItem(LatLng position, String name, String brand) {
        this.name = name;
        this.brand = brand;
        mPosition = position;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
