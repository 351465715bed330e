// Stand-in for Google Maps' PolygonOptions: the vertices of a polygon, in the order added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }
}
