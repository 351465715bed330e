// Stand-in for Google Maps' CameraUpdate: a camera move, either to a point at a zoom level or to
// fit a LatLngBounds with padding. The map works out the resulting position for its view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Width in pixels of the whole world at zoom 0 (Web Mercator tiles). */
    private static final double WORLD_SIZE = 256;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mPadding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        mTarget = null;
        mZoom = 0;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * For bounds: the centre of the box, at the largest zoom at which the box fits in the view less
     * the padding on each side.
     */
    CameraPosition positionFor(int viewWidth, int viewHeight, float minZoom, float maxZoom) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, Math.max(minZoom, Math.min(maxZoom, mZoom)));
        }
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        double spanX = (ne.longitude - sw.longitude) / 360 * WORLD_SIZE;
        double spanY = mercatorY(sw.latitude) - mercatorY(ne.latitude);
        double zoom = Math.min(zoomToFit(spanX, viewWidth - 2 * mPadding, maxZoom),
                zoomToFit(spanY, viewHeight - 2 * mPadding, maxZoom));
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(centre, (float) Math.max(minZoom, Math.min(maxZoom, zoom)));
    }

    private static double zoomToFit(double span, int pixels, float maxZoom) {
        if (span <= 0) {
            return maxZoom;
        }
        return Math.log(Math.max(1, pixels) / span) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }
}
