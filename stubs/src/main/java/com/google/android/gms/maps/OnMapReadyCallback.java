// Stand-in for the Google Maps SDK interface of this name (no Play services renderer on this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
