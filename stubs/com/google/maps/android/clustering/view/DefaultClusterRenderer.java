// Stand-in for maps-utils' DefaultClusterRenderer: shows the ClusterManager's clusters on the
// stand-in GoogleMap, a group of MIN_CLUSTER_SIZE or more items as one marker whose icon shows the
// count and smaller groups as one marker per item. Subclasses style markers in the onBefore hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    /** Fewer items than this stay readable as separate pins. */
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context mContext;
    private final MarkerManager.Collection mMarkers;
    private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<Marker, Cluster<T>>();
    private final Map<Marker, T> mMarkerToItem = new HashMap<Marker, T>();
    private IconGenerator mIconGenerator;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mContext = context;
        mMarkers = clusterManager.getMarkerManager().newCollection();
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** By default a cluster's icon is its item count drawn by an IconGenerator. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        if (mIconGenerator == null) {
            mIconGenerator = new IconGenerator(mContext);
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                mIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
    }

    /** Replaces the markers shown before with markers for these clusters. */
    public void render(Collection<Cluster<T>> clusters) {
        clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() >= MIN_CLUSTER_SIZE) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                mMarkerToCluster.put(mMarkers.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    mMarkerToItem.put(mMarkers.addMarker(options), item);
                }
            }
        }
    }

    public void clear() {
        mMarkers.clear();
        mMarkerToCluster.clear();
        mMarkerToItem.clear();
    }

    public Cluster<T> getCluster(Marker marker) {
        return mMarkerToCluster.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return mMarkerToItem.get(marker);
    }
}
