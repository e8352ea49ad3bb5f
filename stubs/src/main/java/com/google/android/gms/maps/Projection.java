// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): a snapshot of the
// camera and the view size that maps LatLng to view pixels (web mercator: the world is 256 * 2^zoom dp wide).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    final int width;
    final int height;
    private final double world;
    private final double cx;
    private final double cy;

    Projection(CameraPosition camera, int width, int height) {
        this.width = width;
        this.height = height;
        world = tileSize() * Math.pow(2, camera.zoom);
        cx = x(camera.target.longitude) * world;
        cy = y(camera.target.latitude) * world;
    }

    // The world's width at zoom 0 in view pixels: 256 dp.
    static double tileSize() {
        return 256 * Resources.getSystem().getDisplayMetrics().density;
    }

    // World coordinates from 0 to 1, west to east and north to south.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private LatLng at(double px, double py) {
        return latLng((cx + px - width / 2.0) / world, Math.max(0, Math.min(world, cy + py - height / 2.0)) / world);
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * world - cx;
        dx -= world * Math.round(dx / world);
        double dy = y(location.latitude) * world - cy;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height), nearRight = at(width, height), farLeft = at(0, 0), farRight = at(width, 0);
        LatLngBounds bounds = width >= world
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, Math.nextDown(180.0)))
                : new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude), farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
