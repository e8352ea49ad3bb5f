/*
 * Keeps a circle's center and radius in circleData and mirrors them on the map as one Circle.
 * setCenter, setRadius and updateVisibility change the stored state first. When the overlay is
 * visible, they then call refresh, which removes the previous circle before drawing the new one,
 * so at most one drawn circle exists at a time.
 */
package app.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Circle overlay. Supports custom map and circle as well as movable center.
 */
public final class CircleOverlay extends BaseMapOverlay {

    private Triple<Double, Double, Double> circleData; // longitude, latitude, radius
    private final int fillColor;
    private final int strokeColor;
    private final int strokeWidth;
    private Circle circle; // The circle drawn on map

    static {
        new Companion((DefaultConstructorMarker) null);
    }

    public CircleOverlay(Context context, GoogleMap map, Triple<Double, Double, Double> initialData) {
        super(context, map, "CircleOverlay");
        this.fillColor = Color.parseColor("#55fb1701");
        this.strokeColor = Color.parseColor("#ffFF0000");
        this.strokeWidth = 2;
        this.circleData = initialData;
        new Pair<>(this.circleData.getFirst(), this.circleData.getSecond());
    }

    // Draws circle on map
    private void drawCircle() {
        // circleData stores longitude first, so the LatLng takes the second element as latitude.
        // For the triple (10.0, 50.0, 200.0), the center is latitude 50, longitude 10, and the
        // radius is 200 meters.
        LatLng latLng = new LatLng(this.circleData.getSecond(), this.circleData.getFirst());
        CircleOptions circleOptions = (new CircleOptions().center(latLng)).radius(this.circleData.getThird()).strokeColor(this.strokeColor).strokeWidth(this.strokeWidth).fillColor(this.fillColor);
        this.circle = getMap().addCircle(circleOptions);
    }

    // Removes circle from map
    protected void removeCircle() {
        Circle currentCircle = circle;
        if (currentCircle != null) {
            currentCircle.remove();
        }
    }

    // Set new center
    public final void setCenter(Pair<Double, Double> value) {
        // Only the radius is carried over from the old triple; the first element of value goes
        // into the longitude slot.
        circleData = new Triple<>(value.getFirst(), value.getSecond(), circleData.getThird());
        if (this.isVisible()) {
            this.refresh();
        } else {
            // While hidden, the circle is taken off the map, and the new center shows up on the
            // next refresh.
            this.removeCircle();
        }

    }

    // Set new radius
    public final void setRadius(double value) {
        // While hidden, nothing is drawn or removed; the stored radius is used when refresh next
        // runs.
        circleData = new Triple<>(circleData.getFirst(), circleData.getSecond(), value);
        if (isVisible()) {
            refresh();
        }

    }

    public void updateVisibility(boolean visible) {
        setVisible(visible);
        if (isVisible()) {
            this.refresh();
        } else {
            this.removeCircle();
        }

    }

    protected void refresh() {
        // Removing first keeps a single circle on the map; otherwise each refresh would leave the
        // previous circle behind.
        this.removeCircle();
        this.drawCircle();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
