/*
 * Draws a grid of 8° by 6° latitude/longitude cells, with zone-band labels, over the map's visible
 * region, and redraws it each time the camera settles. onCameraIdle stores the visible bounds;
 * when the overlay is enabled and visible, it clears the previous polygons, polylines and label
 * markers. It then redraws the grid above zoom 2 and the labels for zooms above 3 up to 7.
 * updateVisibility sets enabled and redraws straight away from the bounds stored by the last idle
 * event. Both drawing paths split a view that crosses the antimeridian into two calls and step
 * through cell origins with stepRange.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import utm.UtmUtils;

public final class GridOverlay extends OverlayBase implements GoogleMap.OnCameraIdleListener {

    /**
     * Grid cells are drawn only when the zoom is strictly above this value.
     */
    private final int zoomThreshold;
    /**
     * Labels are drawn only for a zoom above minZoom and at most maxZoom. For example, zoom 5 gets
     * labels, while zoom 3 and zoom 8 do not.
     */
    private final float minZoom;
    private final float maxZoom;
    /**
     * Set through updateVisibility. While it is false, onCameraIdle still records the bounds but
     * draws nothing.
     */
    private boolean enabled;

    public GridOverlay(Context context, GoogleMap map) {
        super(context, map);
        zoomThreshold = 2;
        minZoom = 3;
        maxZoom = 7;
    }

    // Draws the grid cells (8° latitude x 6° longitude) covering the given area
    private final void drawGrid(
            double minLat,
            double maxLat,
            double minLng,
            double maxLng
    ) {
        double latOrig = -80;
        double latInc = 8;
        // Cell origins snap down to lattices of 8° and 6° anchored at -80 and -180. For minLat 20
        // and minLng 10, startLat is 8*floor(100/8)-80 = 16 and startLng is 6*floor(190/6)-180 =
        // 6.
        double startLat = latInc * Math.floor((minLat + 80) / latInc) + latOrig;
        double endLat = latInc * Math.ceil((maxLat + 72) / latInc) + latOrig;

        double lngOrig = -180;
        double lngInc = 6;
        double startLng = lngInc * Math.floor((minLng + 180) / lngInc) + lngOrig;
        // The -1 keeps endLng below the next column boundary so stepRange stops before it. For
        // maxLng 10, endLng is 6*ceil(190/6)-180-1 = 11, and the range 6..11 yields only the
        // column starting at 6, which already reaches 12.
        double endLng = lngInc * Math.ceil((maxLng + 180) / lngInc) + lngOrig - 1;

        Iterable<Double> lngs = stepRange(RangesKt.rangeTo(startLng, endLng), lngInc);

        for (double lng : lngs) {
            Iterable<Double> lats = stepRange(RangesKt.rangeTo(startLat, endLat), latInc);

            for (double lat : lats) {
                // The loop values are lattice points, so only lng 0 or 6 together with lat 56 pass
                // this test. That means at most two cells are replaced.
                if (0 <= lng && lng <= 6 && 56 <= lat && lat <= 63) {
                    // No cells here; a single boundary line at 3° is drawn instead
                    if (lng == 0) {
                        // Added only on the lng == 0 pass, whose column holds the line, so it is
                        // drawn once rather than once per column.
                        List<LatLng> pts = CollectionsKt.listOf(
                                new LatLng(56, 3),
                                new LatLng(64, 3)
                        );
                        addPolyline(pts);
                    }
                } else {
                    // Corners run counterclockwise from the south-west corner, and a is repeated
                    // to close the ring.
                    LatLng a = new LatLng(lat, lng);
                    LatLng b = new LatLng(lat, lng + lngInc);
                    LatLng c = new LatLng(lat + latInc, lng + lngInc);
                    LatLng d = new LatLng(lat + latInc, lng);
                    List<LatLng> pts = CollectionsKt.listOf(
                            a, b, c, d, a
                    );
                    addPolygon(pts);
                }
            }
        }

        // The polar part is added on every drawGrid call, so a view split at the antimeridian gets
        // lines for each half's column range.
        LatLngBounds bounds = getBounds();

        if (bounds != null) {

            // Tested against the stored view bounds rather than maxLat, which redrawGrid has
            // already clamped to 72.
            if (bounds.northeast.latitude > 72) {

                for (double lng : stepRange(RangesKt.rangeTo(startLng, endLng), lngInc)) {
                    // Between 0° and 42° the boundaries are drawn at 9°, 21° and 33° below
                    double p1 = 0;
                    double p2 = 42;
                    // Column edges strictly between 0 and 42 (6 through 36) get no line here; the
                    // three fixed lines below are drawn instead. Edges at 0 and 42 still get
                    // lines.
                    if (!(p1 < lng && lng < p2)) {
                        List<LatLng> pts = CollectionsKt.listOf(
                                new LatLng(72, lng),
                                new LatLng(84, lng)
                        );
                        addPolyline(pts);
                    }
                }

                List<LatLng> pts = CollectionsKt.listOf(
                        new LatLng(72, 9),
                        new LatLng(84, 9)
                );
                addPolyline(pts);

                pts = CollectionsKt.listOf(
                        new LatLng(72, 21),
                        new LatLng(84, 21)
                );
                addPolyline(pts);

                pts = CollectionsKt.listOf(
                        new LatLng(72, 33),
                        new LatLng(84, 33)
                );
                addPolyline(pts);
            }


            // In the south, every column edge in range gets a line, with no exceptions.
            if (bounds.southwest.latitude < -72) {

                for (double lng : stepRange(RangesKt.rangeTo(startLng, endLng), lngInc)) {

                    List<LatLng> pts = CollectionsKt.listOf(
                            new LatLng(-84, lng),
                            new LatLng(-72, lng)
                    );
                    addPolyline(pts);
                }
            }
        }
    }

    /**
     * Removes each polygon from the map, empties the list, and also clears the polylines, so one
     * call takes down the whole grid, boundary lines included.
     */
    private final void clearPolygons() {
        List<Polygon> polys = getPolygons();
        int index = 0;
        for (int last = polys.size() - 1; index <= last; ++index) {
            Polygon polygon = polys.get(index);
            polygon.remove();
        }

        getPolygons().clear();
        clearPolylines();
    }

    /**
     * Removes every label marker from the map and empties the list, so the next pass starts from
     * nothing.
     */
    private final void clearMarkers() {
        List<Marker> lbls = getLabels();
        int index = 0;
        for (int last = lbls.size() - 1; index <= last; ++index) {
            Marker marker = lbls.get(index);
            marker.remove();
        }

        getLabels().clear();
    }

    private final void clearPolylines() {
        List<Polyline> lines = getLines();
        int index = 0;
        for (int last = lines.size() - 1; index <= last; ++index) {
            Polyline polyline = lines.get(index);
            polyline.remove();
        }

        getLines().clear();
    }

    // Places a zone label in the middle of every grid cell covering the given area
    private final void addLabels(
            double minLat,
            double maxLat,
            double minLng,
            double maxLng
    ) {
        double latOrig = -80;
        double latInc = 8;
        // As in drawGrid, endLat is the start of the topmost row. For example, maxLat 20 stops at
        // 16.
        double startLat = latInc * Math.floor((minLat + 80) / latInc) + latOrig;
        double endLat = latInc * Math.ceil((maxLat + 72) / latInc) + latOrig;

        double lngOrig = -180;
        double lngInc = 6;
        double startLng = lngInc * Math.floor((minLng + 180) / lngInc) + lngOrig;
        double endLng = lngInc * Math.ceil((maxLng + 180) / lngInc) + lngOrig - 1;
        double halfLngInc = lngInc / 2;

        for (double lng :
                stepRange(RangesKt.rangeTo(startLng, endLng), lngInc)
        ) {

            for (double lat :
                    stepRange(RangesKt.rangeTo(startLat, endLat), latInc)
            ) {

                double labelLng = halfLngInc + lng;
                // Labels sit at the middle of the cell, at lat + 4 and lng + 3. For the cell at
                // lat 48, lng 6, the label point is (52, 9), and its text is getZone(9) followed
                // by getBand(52).
                double labelLat = lat + 4;

                char band = UtmUtils.getBand(labelLat);

                String label = String.format("%d%s", Arrays.copyOf(
                        new Object[]{UtmUtils.getZone(labelLng), band}, 2));

                // compareTo with ignoreCase true returns 0 for equal text regardless of case, so
                // only a label equal to 31V is shifted to longitude 1.5.
                if (StringsKt.compareTo(label, "31V", true) == 0) {
                    labelLng = 1.5;
                }

                // No labels for 32X, 34X and 36X
                if (StringsKt.compareTo(label, "32X", true) != 0
                        && StringsKt.compareTo(label, "34X", true) != 0
                        && StringsKt.compareTo(label, "36X", true) != 0) {

                    MarkerOptions markerOpts = createLabelOptions(label, labelLat, labelLng);

                    markerOpts.visible(true);

                    Marker labels = getMap().addMarker(markerOpts);
                    // Only a non-null marker is stored, so every entry in the list can be removed
                    // by clearMarkers.
                    if (labels != null) {
                        getLabels().add(labels);
                    }
                }
            }
        }
    }

    private final void redrawGrid() {

        if (getBounds() == null)
            return;

        double south = getBounds().southwest.latitude;
        double west = getBounds().southwest.longitude;
        double east = getBounds().northeast.longitude;
        double north = getBounds().northeast.latitude;

        // Clamping to ±72 keeps the cell loop from producing polar rows; drawGrid draws those
        // bands as lines instead. For example, north 72 gives a topmost row starting at 64.
        if (south <= -72) {
            south = -72;
        }

        if (north >= 72) {
            north = 72;
        }

        // Visible area crosses the antimeridian
        if (getBounds().southwest.longitude > getBounds().northeast.longitude) {
            // For southwest longitude 170 and northeast longitude -170, the two passes cover
            // 170..180 and -180..-170.
            drawGrid(south, north, getBounds().southwest.longitude, 180);
            drawGrid(south, north, -180, getBounds().northeast.longitude);
        } else {
            drawGrid(south, north, west, east);
        }
    }

    private final void redrawLabels() {

        if (getBounds() == null)
            return;

        double south = getBounds().southwest.latitude;
        double west = getBounds().southwest.longitude;
        double east = getBounds().northeast.longitude;
        double north = getBounds().northeast.latitude;

        // Labels use a wider clamp of ±80 than the grid, so the row starting at 72 and the row
        // starting at -80 still get labels.
        if (south <= -80) {
            south = -80;
        }

        if (north >= 80) {
            north = 80;
        }

        // Visible area crosses the antimeridian
        if (getBounds().southwest.longitude > getBounds().northeast.longitude) {
            addLabels(south, north, getBounds().southwest.longitude, 180);
            addLabels(south, north, -180, getBounds().northeast.longitude);
        } else {
            addLabels(south, north, west, east);
        }
    }

    @Override
    public void onCameraIdle() {

        // Bounds are stored on every idle event, even while disabled or hidden, so
        // updateVisibility can redraw later from the last view.
        setBounds(getMap().getProjection().getVisibleRegion().latLngBounds);
        if (enabled) {

            CameraPosition cameraPos = getMap().getCameraPosition();
            float zoom = cameraPos.zoom;

            if (isVisible()) {

                // Clearing first means each idle event replaces the grid and labels rather than
                // stacking a new copy.
                clearPolygons();

                clearMarkers();

                // At zoom 2 or below, the grid stays cleared.
                if (zoom > zoomThreshold) {
                    redrawGrid();
                }

                if (zoom > minZoom && zoom <= maxZoom) {
                    redrawLabels();
                } else {
                    clearMarkers();
                }
            }
        }
    }

    public void updateVisibility(boolean visible) {
        setVisible(visible);
        // Redraws with the stored bounds without reading the visible region. The old grid and
        // labels are cleared first, so a second call does not stack a copy on top.
        enabled = isVisible();
        if (isVisible()) {
            clearPolygons();
            clearMarkers();
            float zoom = getMap().getCameraPosition().zoom;
            if (zoom > zoomThreshold) {
                redrawGrid();
            }
            if (zoom > minZoom && zoom <= maxZoom) {
                redrawLabels();
            }
        } else {
            clearMarkers();
            clearPolygons();
        }
    }

    // Iterates from the range's start up to its end in increments of step
    public final Iterable<Double> stepRange(
            ClosedFloatingPointRange<Double> rng,
            double step
    ) {

        double start = rng.getStart();
        // An infinite or NaN bound would let the sequence run forever: next > NaN is never true,
        // and no finite value exceeds infinity. A step that is not positive would never pass the
        // end either.
        if (Double.isInfinite(start) || Double.isNaN(start)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        double end = rng.getEndInclusive();
        if (Double.isInfinite(end) || Double.isNaN(end)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        if (!(step > 0.0)) {
            String message = "Step must be positive, was: " + step + '.';
            throw new IllegalArgumentException(message);
        }

        // Nothing is yielded when the start is greater than the end. For example, 0..11 with step
        // 6 yields 0 and then 6, since 12 exceeds 11.
        return SequencesKt.asIterable(SequencesKt.generateSequence(start > end ? null : rng.getStart(),
                new StepLimitFunction(step, rng)));
    }

    /**
     * Supplies each next element to generateSequence: it returns it + step while that stays at or
     * below the range end, and null to end the sequence. For 16..16 with step 8, the seed 16 is
     * yielded and 24 ends it.
     */
    static final class StepLimitFunction extends Lambda implements Function1 {

        final double step;
        final ClosedFloatingPointRange<Double> range;

        StepLimitFunction(double step, ClosedFloatingPointRange<Double> range) {
            super(1);
            this.step = step;
            this.range = range;
        }

        @Override
        public Object invoke(Object value) {
            return this.stepValue(((Number) value).doubleValue());
        }

        public final Double stepValue(double it) {
            // Positive infinity ends the sequence directly, without adding the step.
            if (it == Double.POSITIVE_INFINITY) {
                return null;
            } else {
                double next = it + this.step;
                return !(next > this.range.getEndInclusive()) ? next : null;
            }
        }
    }
}
