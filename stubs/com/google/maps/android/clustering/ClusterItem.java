// Stand-in for maps-utils' ClusterItem: a map item the ClusterManager places and groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
