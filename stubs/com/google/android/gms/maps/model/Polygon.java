// Stand-in for Google Maps' Polygon: a polygon made from PolygonOptions, giving back its vertices.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> mPoints;

    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<LatLng>(options.mPoints);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }
}
