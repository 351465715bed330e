// Stand-in for Google Maps' OnMapReadyCallback: told once the map of a map fragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
