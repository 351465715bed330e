// Stand-in for Google Maps' BitmapDescriptor: the image of a marker, kept as the drawable resource
// id or the Bitmap it was made from (the stand-in map draws nothing).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int mResourceId;
    final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }
}
