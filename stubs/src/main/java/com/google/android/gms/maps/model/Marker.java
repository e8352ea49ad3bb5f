// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): a marker the map
// holds, with its options and tag, until removed.
package com.google.android.gms.maps.model;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object tag;

    // Not in the SDK: GoogleMap.addMarker makes it and adds it to the map's list.
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
        owner.add(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }

    // Not in the SDK: whether a tap at view pixel (x, y) falls on the icon (48 px square without one).
    public boolean hitBy(Projection projection, float x, float y) {
        if (!options.visible) {
            return false;
        }
        Point at = projection.toScreenLocation(options.position);
        int w = options.icon == null ? 48 : options.icon.bitmap.getWidth();
        int h = options.icon == null ? 48 : options.icon.bitmap.getHeight();
        // With no icon and the default anchor, a marker projected to (100, 200) is hit for x from
        // 76 up to 124 and y from 152 up to 200, with the right and bottom edges excluded.
        float left = at.x - options.anchorU * w, top = at.y - options.anchorV * h;
        return x >= left && x < left + w && y >= top && y < top + h;
    }
}
