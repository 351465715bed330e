// Stand-in for Google Maps' UiSettings: keeps the map UI switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
