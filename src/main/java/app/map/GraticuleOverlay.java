/*
 * Draws a latitude/longitude grid with text labels over a GoogleMap and redraws it whenever the
 * camera settles. updateVisibility records in wasVisible whether the grid is wanted and, if so,
 * runs onCameraIdle at once. onCameraIdle copies the visible bounds and zoom into the base class,
 * picks a grid spacing from the zoom, clears the previous lines and labels, and calls
 * drawGridLines. drawGridLines cuts the visible longitude span into segments that do not cross the
 * antimeridian or the prime meridian, and passes each one to drawGridLine. drawGridLine walks
 * snapped meridians and parallels with steppedRange and adds polylines and label markers through
 * OverlayBase, whose lines and labels lists hold everything drawn until the next clear.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import format.NumberFormatter;

import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;

import kotlin.sequences.SequencesKt;

public final class GraticuleOverlay extends OverlayBase implements GoogleMap.OnCameraIdleListener {
    /**
     * Grid spacing in arc-seconds; 3600 is one degree. onCameraIdle sets it from the zoom before
     * any drawing, and it keeps its last value while the grid is hidden.
     */
    private int gridStepSeconds = 3600;
    /**
     * Visibility last requested through updateVisibility. onCameraIdle does nothing while it is
     * false, whereas the base visible flag is recomputed from the zoom on every camera change.
     */
    private boolean wasVisible;

    // Splits the visible longitudes where the view crosses the antimeridian or the prime meridian.
    private void drawGridLines() {
        Double south;
        Double north;
        // Bounds are set only by onCameraIdle, so until then nothing is drawn.
        if (getBounds() == null) {
            return;
        }
        Double west;
        Double east;
        LatLngBounds bounds = getBounds();
        if (bounds != null) {
            LatLng latLng = bounds.southwest;
            south = latLng != null ? latLng.latitude : null;
        } else {
            south = null;
        }
        bounds = getBounds();
        if (bounds != null) {
            LatLng latLng = bounds.southwest;
            west = latLng != null ? latLng.longitude : null;
        } else {
            west = null;
        }
        bounds = getBounds();
        if (bounds != null) {
            LatLng latLng = bounds.northeast;
            east = latLng != null ? latLng.longitude : null;
        } else {
            east = null;
        }
        bounds = getBounds();
        if (bounds != null) {
            LatLng latLng = bounds.northeast;
            north = latLng != null ? latLng.latitude : null;
        } else {
            north = null;
        }
        // Southwest supplies south and west, northeast supplies north and east. A west edge
        // greater than the east edge means the view wraps past 180 degrees.
        Intrinsics.checkNotNull(west);
        Intrinsics.checkNotNull(east);
        // Example: west 170, east -170 gives segments 170..180 and -180..-170. Only the first
        // segment passes drawLats true, so each parallel is labelled once, while meridians are
        // labelled in every segment.
        if (west > east.doubleValue() && west > 0.0d && east < 0.0d) {
            Intrinsics.checkNotNull(south);
            Intrinsics.checkNotNull(north);
            drawGridLine(south.doubleValue(), north.doubleValue(), west.doubleValue(), 180.0d, true, true);
            drawGridLine(south.doubleValue(), north.doubleValue(), -180.0d, east.doubleValue(), false, true);
            // At zoom 2 or below, where onCameraIdle picks 20-degree spacing, the remaining
            // longitudes east..0 and 0..west are gridded too, giving lines around the whole globe.
            if (getZoom() <= 2.0f) {
                drawGridLine(south.doubleValue(), north.doubleValue(), east.doubleValue(), 0.0d, false, true);
                drawGridLine(south.doubleValue(), north.doubleValue(), 0.0d, west.doubleValue(), false, true);
            }
        } else if (west < east.doubleValue() && west < 0.0d && east <= 0.0d) {
            // Both edges lie at or west of the prime meridian, e.g. -40..-10, so one segment
            // covers the view.
            Intrinsics.checkNotNull(south);
            Intrinsics.checkNotNull(north);
            drawGridLine(south.doubleValue(), north.doubleValue(), west.doubleValue(), east.doubleValue(), true, true);
        } else if (west < east.doubleValue() && west < 0.0d && east > 0.0d) {
            // The view straddles the prime meridian, e.g. -10..20. The 0..20 segment carries the
            // latitude labels and -10..0 does not, and at low zoom 20..180 and -180..-10 complete
            // the globe.
            Intrinsics.checkNotNull(south);
            Intrinsics.checkNotNull(north);
            drawGridLine(south.doubleValue(), north.doubleValue(), 0.0d, east.doubleValue(), true, true);
            drawGridLine(south.doubleValue(), north.doubleValue(), west.doubleValue(), 0.0d, false, true);
            if (getZoom() <= 2.0f) {
                drawGridLine(south.doubleValue(), north.doubleValue(), east.doubleValue(), 180.0d, false, true);
                drawGridLine(south.doubleValue(), north.doubleValue(), -180.0d, west.doubleValue(), false, true);
            }
        } else if (west < east.doubleValue() && west >= 0.0d && east > 0.0d) {
            // Both edges lie at or east of zero, e.g. 5..40, so one segment covers the view. When
            // west equals east no branch matches and nothing is drawn.
            Intrinsics.checkNotNull(south);
            Intrinsics.checkNotNull(north);
            drawGridLine(south.doubleValue(), north.doubleValue(), west.doubleValue(), east.doubleValue(), true, true);
        } else if (west > east.doubleValue()) {
            // Any other crossing: a view wider than 180 degrees with both edges on one side, or
            // an edge at zero.
            Intrinsics.checkNotNull(south);
            Intrinsics.checkNotNull(north);
            drawGridLine(south.doubleValue(), north.doubleValue(), west.doubleValue(), 180.0d, true, true);
            drawGridLine(south.doubleValue(), north.doubleValue(), -180.0d, east.doubleValue(), false, true);
            if (getZoom() <= 2.0f) {
                drawGridLine(south.doubleValue(), north.doubleValue(), east.doubleValue(), 0.0d, false, true);
                drawGridLine(south.doubleValue(), north.doubleValue(), 0.0d, west.doubleValue(), false, true);
            }
        }
    }

    /**
     * Takes every label marker off the map, then empties the list so the next draw starts with
     * none. On an empty list size - 1 is -1 and the loop is skipped.
     */
    private void removeLabels() {
        int i = 0;
        int size = getLabels().size() - 1;
        if (size >= 0) {
            while (true) {
                (getLabels().get(i)).remove();
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        getLabels().clear();
    }

    /**
     * Same as removeLabels, for the grid polylines.
     */
    private void removeLines() {
        int i = 0;
        int size = getLines().size() - 1;
        if (size >= 0) {
            while (true) {
                (getLines().get(i)).remove();
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        getLines().clear();
    }

    /**
     * Draws the meridians and parallels inside one longitude segment and latitude span. Each edge
     * is turned into arc-seconds, divided by the step and floored to a grid index, and that index
     * times the step is the first or last grid value, so lines fall on whole multiples of the
     * spacing. Example with step 3600: startLng 12.5 gives index 12 and endLng 15.2 gives 15, so
     * meridians are drawn at 12, 13, 14 and 15 degrees; the first may lie west of startLng.
     */
    private void drawGridLine(double startLat, double endLat, double startLng, double endLng, boolean drawLats, boolean drawLngs) {
        double startLngSeconds = Math.floor((startLng * 60.0d) * 60.0d / ((double) this.gridStepSeconds));
        double endLngSeconds = Math.floor((endLng * 60.0d) * 60.0d / ((double) this.gridStepSeconds));
        // Both range ends are integer multiples of the step, so repeated addition in steppedRange
        // stays exact in double arithmetic.
        Iterable rangeInSeconds = steppedRange(RangesKt.rangeTo(((double) this.gridStepSeconds) * startLngSeconds, ((double) this.gridStepSeconds) * endLngSeconds), this.gridStepSeconds);
        int stepSeconds = this.gridStepSeconds;
        Iterator it = rangeInSeconds.iterator();
        while (it.hasNext()) {
            double lngSeconds = ((Number) it.next()).doubleValue();
            double lng = lngSeconds / 3600.0d;
            // Each meridian is a two-point line from the south edge to the north edge of the span.
            addPolyline(CollectionsKt.listOf(new LatLng[]{new LatLng(startLat, lng), new LatLng(endLat, lng)}));
            // The label sits two-thirds of a grid step below the top edge (step/5400 degrees is
            // 2/3 of step/3600), after the edge is truncated to a whole arc-second. With step 3600
            // and endLat 50.0 that is about 49.333.
            double labelLat = (Math.floor((endLat * 60.0d) * 60.0d) / 3600.0d) - (((double) stepSeconds) / 5400.0d);
            String formatted;
            // Zero longitude is labelled E, and western values are shown as positive numbers with
            // a W suffix.
            if (lng >= 0.0d) {
                formatted = String.format("%sE", Arrays.copyOf(new Object[]{NumberFormatter.format(lng)}, 1));
            } else {
                formatted = String.format("%sW", Arrays.copyOf(new Object[]{NumberFormatter.format(-lng)}, 1));
            }
            Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
            // The line is always added; only its label depends on drawLngs.
            if (drawLngs) {
                addLabel(formatted, labelLat, lng);
            }
        }
        // The same snapping and stepping is applied to latitudes, over startLat..endLat, except
        // that the start is never snapped below the south pole (-90 degrees is -324000 s).
        startLngSeconds = Math.max(Math.floor((startLat * 60.0d) * 60.0d / ((double) this.gridStepSeconds)), Math.ceil(-324000.0d / this.gridStepSeconds));
        endLngSeconds = Math.floor((endLat * 60.0d) * 60.0d / ((double) this.gridStepSeconds));
        Iterable rangeLatInSeconds = steppedRange(RangesKt.rangeTo(((double) this.gridStepSeconds) * startLngSeconds, ((double) this.gridStepSeconds) * endLngSeconds), this.gridStepSeconds);
        stepSeconds = this.gridStepSeconds;
        it = rangeLatInSeconds.iterator();
        while (it.hasNext()) {
            double latSeconds = ((Number) it.next()).doubleValue();
            double lat = latSeconds / 3600.0d;
            // Each parallel spans the segment from startLng to endLng.
            addPolyline(CollectionsKt.listOf(new LatLng[]{new LatLng(lat, startLng), new LatLng(lat, endLng)}));
            // Latitude labels sit 0.4 of a step east of the west edge, after that edge is rounded
            // up to a whole arc-second (step/9000 is 0.4 times step/3600).
            double labelLng = (Math.ceil((startLng * 60.0d) * 60.0d) / 3600.0d) + (((double) stepSeconds) / 9000.0d);
            String formatted2;
            // The equator is labelled N; southern values are shown as positive numbers with an S
            // suffix.
            if (lat >= 0.0d) {
                formatted2 = String.format("%sN", Arrays.copyOf(new Object[]{NumberFormatter.format(lat)}, 1));
                Intrinsics.checkNotNullExpressionValue(formatted2, "java.lang.String.format(format, *args)");
            } else {
                formatted2 = String.format("%sS", Arrays.copyOf(new Object[]{NumberFormatter.format(-lat)}, 1));
                Intrinsics.checkNotNullExpressionValue(formatted2, "java.lang.String.format(format, *args)");
            }
            if (drawLats) {
                addLabel(formatted2, lat, labelLng);
            }
        }
    }

    /**
     * Labels are plain markers built from rendered text. Only non-null markers returned by the map
     * are kept, so every entry in labels has a marker for removeLabels to remove.
     */
    private void addLabel(String label, double lat, double lng) {
        MarkerOptions options = createLabelOptions(label, lat, lng);
        options.visible(true);
        Marker marker = getMap().addMarker(options);
        if (marker != null) {
            getLabels().add(marker);
        }
    }

    /**
     * As a GoogleMap.OnCameraIdleListener it runs when camera movement ends, once registered, and
     * updateVisibility also calls it directly. Bounds and zoom are stored first because
     * drawGridLines reads them through the base class getters.
     */
    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = getMap().getCameraPosition();
        Intrinsics.checkNotNullExpressionValue(cameraPosition, "mMap.cameraPosition");
        setBounds(getMap().getProjection().getVisibleRegion().latLngBounds);
        setZoom(cameraPosition.zoom);
        // While the grid is not requested, the method changes nothing.
        if (this.wasVisible) {
            setVisible(false);
            // The zoom picks the spacing: 1 to 2 gives 72000 s (20 degrees), up to 4 gives 10
            // degrees, up to 6 gives 5 degrees, up to 12 gives 1 degree, up to 18 gives 1 minute,
            // and above 18 gives 1 second; below 1 the grid is hidden. Zoom 5.5, for example,
            // gives 18000 s, which is 5-degree lines.
            if (getZoom() >= 1.0f && getZoom() <= 2.0f) {
                setVisible(true);
                this.gridStepSeconds = 72000;
            } else if (getZoom() > 2.0f && getZoom() <= 4.0f) {
                setVisible(true);
                this.gridStepSeconds = 36000;
            } else if (getZoom() > 4.0f && getZoom() <= 6.0f) {
                setVisible(true);
                this.gridStepSeconds = 18000;
            } else if (getZoom() > 6.0f && getZoom() <= 12.0f) {
                setVisible(true);
                this.gridStepSeconds = 3600;
            } else if (getZoom() > 12.0f && getZoom() <= 18.0f) {
                setVisible(true);
                this.gridStepSeconds = 60;
            } else if (getZoom() > 18.0f) {
                setVisible(true);
                this.gridStepSeconds = 1;
            } else {
                setVisible(false);
            }
            // Old lines and labels are cleared before drawing, so each idle leaves a single grid
            // on the map.
            if (isVisible()) {
                removeLabels();
                removeLines();
                drawGridLines();
                return;
            }
            // Zoom below 1 clears everything but leaves wasVisible set, so zooming back in redraws
            // the grid.
            setVisible(false);
            removeLines();
            removeLabels();
        }
    }

    /**
     * Stores the requested state in wasVisible. Drawing uses the bounds and spacing of the current
     * camera.
     */
    public void updateVisibility(boolean visible) {
        setVisible(visible);
        this.wasVisible = isVisible();
        // When shown, the grid is drawn at once for the current camera; when hidden, lines and
        // labels come off the map.
        if (isVisible()) {
            onCameraIdle();
            return;
        }
        removeLines();
        removeLabels();
    }

    public GraticuleOverlay(Context context, GoogleMap googleMap) {
        super(context, googleMap);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(googleMap, "map");
    }

    // Lazily yields start, start + stepValue, ... while not past the range end.
    public final Iterable<Double> steppedRange(ClosedRange<Double> range, double stepValue) {
        // Start and end must be finite, or IllegalArgumentException "Failed requirement." is
        // thrown; the step must be above zero.
        Intrinsics.checkNotNullParameter(range, "<this>");
        Double aStart = range.getStart();
        boolean z2;
        if (Double.isInfinite(aStart.doubleValue()) || Double.isNaN(aStart.doubleValue())) {
            z2 = false;
        } else {
            z2 = true;
        }
        if (!z2) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        Double aEndInclusive = range.getEndInclusive();
        if (Double.isInfinite(aEndInclusive.doubleValue()) || Double.isNaN(aEndInclusive.doubleValue())) {
            z2 = false;
        } else {
            z2 = true;
        }
        if (!z2) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (stepValue > 0.0d) {
            z2 = true;
        } else {
            z2 = false;
        }
        if (!z2) {
            throw new IllegalArgumentException("Step must be positive, was: " + stepValue + '.');
        }
        // generateSequence always yields the seed first, even when it already lies past the end,
        // then asks StepRangeFilter for each next value until it returns null. Example: 0..7200
        // with step 3600 yields 0, 3600 and 7200.
        StepRangeFilter stepRangeFilter = new StepRangeFilter(stepValue, range);
        return SequencesKt.asIterable(SequencesKt.generateSequence(range.getStart(), stepRangeFilter));
    }
}
