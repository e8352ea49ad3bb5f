// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): a circle the map
// holds, with its options, until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;

    // Not in the SDK: GoogleMap.addCircle makes it and adds it to the map's list.
    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
        owner.add(this);
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
