// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): builds camera
// updates; newLatLngBounds centres the bounds and takes the largest zoom that fits them, padded, in width x height.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom, 0f, 0f));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1; // crosses the antimeridian
        }
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double zoom = Math.min(Math.log((width - 2 * padding) / (Projection.tileSize() * (east - west))),
                Math.log((height - 2 * padding) / (Projection.tileSize() * (south - north)))) / Math.log(2);
        return new CameraUpdate(new CameraPosition(
                Projection.latLng((west + east) / 2, (north + south) / 2), (float) zoom, 0f, 0f));
    }
}
