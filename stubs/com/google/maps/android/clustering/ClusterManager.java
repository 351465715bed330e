// Stand-in for maps-utils' ClusterManager: a small working replacement over the stand-in GoogleMap.
// It holds the items, and on each camera change groups them by a screen grid at the camera's zoom
// and has its renderer show each group as markers. Marker clicks go to the cluster and item
// click listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** Items within a square of this many screen pixels (256-pixel tiles) form one cluster. */
    private static final double GRID_SIZE_PX = 100;

    private final MarkerManager mMarkerManager;
    private final List<T> mItems = new ArrayList<T>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMarkerManager = new MarkerManager(map);
        mRenderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return mMarkerManager;
    }

    /** The new renderer draws from the next camera change on. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer.clear();
        mRenderer = renderer;
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        mOnClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        double cellDegrees = GRID_SIZE_PX * 360 / (256 * Math.pow(2, position.zoom));
        Map<String, GridCluster<T>> cells = new LinkedHashMap<String, GridCluster<T>>();
        for (T item : mItems) {
            LatLng p = item.getPosition();
            String cell = Math.floor(p.latitude / cellDegrees) + ":" + Math.floor(p.longitude / cellDegrees);
            GridCluster<T> cluster = cells.get(cell);
            if (cluster == null) {
                cluster = new GridCluster<T>();
                cells.put(cell, cluster);
            }
            cluster.mItems.add(item);
        }
        mRenderer.render(new ArrayList<Cluster<T>>(cells.values()));
    }

    /** Unhandled (false) unless a click listener takes the cluster or item. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null
                && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    /** A grid cell's items; shown at their mean position. */
    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {

        final List<T> mItems = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : mItems) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / mItems.size(), longitude / mItems.size());
        }

        @Override
        public Collection<T> getItems() {
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
