/*
 * Measures a path on the map from a start position, through pinned points, to the current camera
 * center. It draws the path as a geodesic polyline with a dot marker at the center and reports the
 * total and last-segment distances to the hosting context. The points list begins with the start
 * position: addPoint appends the camera center, removeLastPoint drops the newest pin, and reset or
 * refresh cut the list back to the start point. Each camera event, point removal and refresh
 * removes the old polyline and marker, recomputes the distances through drawPolyline, notifies the
 * listener and places a new marker.
 */
package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;

import app.common.GeoPoint;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import drarovel.util.AlertUtils;

public final class DistanceOverlay extends BaseMapOverlay implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private static final String TAG;
    /**
     * Placeholder listener that the constructor replaces with the hosting context.
     */
    private static final DistanceOverlay.DistanceListener NO_OP_LISTENER;

    static {
        new Companion((DefaultConstructorMarker) null);
        TAG = DistanceOverlay.class.getSimpleName();
        NO_OP_LISTENER = new DistanceOverlay.NoOpDistanceListener();
    }

    private final int lineColor;
    private final int markerFillColor;
    private final int markerStrokeColor;
    private final int markerStrokeWidth;
    private final int lineWidth;
    /**
     * Holds the latest result from drawPolyline, which is also passed to the callback.
     */
    private double segmentDistance;
    private double totalDistance;
    private Polyline polyline;
    private Marker labelMarker; // Marker at the map center
    /**
     * Vertices in the order they were pinned; index 0 holds the start position, and
     * removeLastPoint never removes it.
     */
    private final ArrayList<GeoPoint> points = new ArrayList<>();
    private GeoPoint startPoint;
    private DistanceOverlay.DistanceListener callback;
    private BitmapDrawable markerIcon;
    public DistanceOverlay(Context context, GoogleMap map, double latitude, double longitude) {
        super(context, map, "DistanceOverlay");
        this.startPoint = new GeoPoint(latitude, longitude, 0.0D);
        this.lineColor = Color.parseColor("#ffFF0000");
        this.lineWidth = 2;
        this.markerStrokeColor = Color.parseColor("#ffFF0000");
        this.markerStrokeWidth = 1;
        this.markerFillColor = Color.parseColor("#55FB1701");
        // Built after the colors are assigned, because createMarkerIcon reads markerFillColor and
        // markerStrokeColor.
        this.markerIcon = this.createMarkerIcon();
        this.callback = NO_OP_LISTENER;
        points.add(new GeoPoint(latitude, longitude, 0.0));
        new LatLngBounds.Builder().include(new LatLng(latitude, longitude)).build();
        // Setting these replaces any camera-move listeners previously set on the same map.
        getMap().setOnCameraMoveStartedListener(this);
        getMap().setOnCameraMoveListener(this);
        // The hosting context is the one that receives onDistanceChanged; a context that does not
        // implement DistanceListener is rejected with a RuntimeException.
        if (!(this.getContext() instanceof DistanceOverlay.DistanceListener)) {
            throw new RuntimeException(context.getClass().getSimpleName() + " must implement " + TAG + " Callbacks");
        } else {
            this.callback = (DistanceOverlay.DistanceListener) this.getContext();
        }
    }

    /**
     * Draws a filled disc and then a stroked outline with the same radius (8 dp through dpToPx),
     * both centered in a square bitmap of 24 dp per side, so the outline traces the edge of the
     * fill.
     */
    private final BitmapDrawable createMarkerIcon() {
        AlertUtils.Companion utils = AlertUtils.Companion;
        int w = utils.dpToPx(getContext(), 24);
        int h = utils.dpToPx(getContext(), 24);
        int dotRadius = utils.dpToPx(getContext(), 8);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(this.markerFillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) w / 2.0F, (float) h / 2.0F, (float) dotRadius, fillPaint);
        Paint strokePaint = new Paint();
        strokePaint.setColor(this.markerStrokeColor);
        strokePaint.setStrokeWidth((float) this.markerStrokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle((float) w / 2.0F, (float) h / 2.0F, (float) dotRadius, strokePaint);
        Resources resources = this.getContext().getResources();
        return new BitmapDrawable(resources, bitmap);
    }

    // Places the center marker on the map
    private void placeMarker(LatLng center) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(center);
        // Anchoring at the middle of the icon puts the center of the dot on the camera target
        // rather than at the default bottom-center anchor.
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon.getBitmap()));
        this.labelMarker = getMap().addMarker(markerOptions);

    }

    // Draws a line through all points to center and updates distance.
    // Returns total distance and distance of the last segment
    private Pair<Double, Double> drawPolyline(LatLng center) {
        PolylineOptions polylineOptions = new PolylineOptions();
        double totalDistance = 0.0;
        double segmentDistance = 0.0;
        int i = 0;
        // Each index pairs a point with the next one, and the last point with center, so n points
        // give n legs. For points [A, B] and center C, the legs are A to B and B to C.
        for (int last = points.size() - 1; i <= last; ++i) {
            GeoPoint start = points.get(i);
            GeoPoint end;
            if (i + 1 < points.size()) {
                end = points.get(i + 1);
            } else {
                end = new GeoPoint(center.latitude, center.longitude, 0.0);
            }

            totalDistance += start.distanceBetween(end);
            // segmentDistance is overwritten on each leg once the running total is above zero, so
            // after the loop it holds distanceTo of the last such leg, normally the one ending at
            // center. While the total is still 0, for example when the only point sits at the
            // center, it stays 0.
            if (totalDistance > (double) 0) {
                segmentDistance = start.distanceTo(end);
            }
        }

        Iterator<GeoPoint> pointIterator = points.iterator();

        while (pointIterator.hasNext()) {
            GeoPoint pt = pointIterator.next();
            polylineOptions.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
        }

        // Appending center after the stored points makes the drawn line end at the camera target,
        // matching the final leg summed above.
        polylineOptions.add(center);
        polylineOptions.width(lineWidth);
        polylineOptions.color(lineColor);
        polylineOptions.geodesic(true);
        polyline = getMap().addPolyline(polylineOptions);
        return new Pair<>(totalDistance, segmentDistance);
    }

    // Camera started moving, redraw polyline and update distance
    @Override
    public void onCameraMoveStarted(int reason) {
        // While hidden, camera movement neither draws anything nor calls the listener.
        if (!this.isVisible()) {
            return;
        }
        LatLng center = getMap().getCameraPosition().target;
        Pair<Double, Double> dist;
        if (this.polyline != null) {
            Polyline line = this.polyline;
            if (line != null) {
                line.setVisible(false);
            }

            line = this.polyline;
            if (line != null) {
                line.remove();
            }
        }

        // Recomputed on every movement start, so the reported distances follow the live camera
        // center.
        dist = this.drawPolyline(center);
        totalDistance = (Double) dist.getFirst();
        segmentDistance = (Double) dist.getSecond();
        callback.onDistanceChanged(totalDistance, segmentDistance);
        if (labelMarker != null) {
            labelMarker.remove();
        }
        placeMarker(center);

    }

    // Camera is moving, redraw polyline and update distance
    @Override
    public void onCameraMove() {
        if (!this.isVisible()) {
            return;
        }
        // Runs the same redraw as onCameraMoveStarted for each movement step, so the line end and
        // the marker track the camera center continuously.
        LatLng center = getMap().getCameraPosition().target;
        if (this.polyline != null) {
            Polyline line = this.polyline;
            if (line != null) {
                line.setVisible(false);
            }
            line = this.polyline;
            if (line != null) {
                line.remove();
            }
        }


        Pair<Double, Double> dist = drawPolyline(center);
        totalDistance = (Double) dist.getFirst();
        segmentDistance = (Double) dist.getSecond();
        callback.onDistanceChanged(totalDistance, segmentDistance);
        if (labelMarker != null) {
            labelMarker.remove();
        }
        placeMarker(center);


    }

    /**
     * Pins the current camera center as a new vertex. Nothing is redrawn or reported here; the
     * next camera event or removal includes the new vertex.
     */
    public final void addPoint() {
        LatLng center = getMap().getCameraPosition().target;
        points.add(new GeoPoint(center.latitude, center.longitude, 0.0));
    }

    /**
     * Removes the drawn line and marker and shrinks points to the single startPoint. The distance
     * fields and the listener are not updated here.
     */
    protected void reset() {
        Polyline line = polyline;
        if (line != null) {
            line.remove();
        }

        points.clear();
        points.add(startPoint);
        Marker marker = labelMarker;
        if (marker != null) {
            marker.remove();
        }
    }

    public final boolean removeLastPoint() {
        // Returns false without changing anything when only the start position remains.
        if (points.size() < 2) {
            return false;
        } else {
            GeoPoint removed = points.remove(points.size() - 1);
            // After the removal, the line is redrawn to the current center and the listener is
            // notified right away, without waiting for a camera move.
            LatLng center = getMap().getCameraPosition().target;
            Polyline line;
            Pair<Double, Double> dist;
            if (polyline != null) {
                line = polyline;
                if (line != null) {
                    line.setVisible(false);
                }

                line = polyline;
                if (line != null) {
                    line.remove();
                }
            }

            dist = drawPolyline(center);
            totalDistance = (Double) dist.getFirst();
            segmentDistance = (Double) dist.getSecond();
            callback.onDistanceChanged(totalDistance, segmentDistance);
            if (labelMarker != null) {
                labelMarker.remove();
            }

            placeMarker(center);


            return true;
        }
    }

    /**
     * Any pinned points are discarded, because reset rebuilds the list from the new start point.
     */
    public final void setStartPoint(GeoPoint value) {
        startPoint = value;
        reset();
    }

    /**
     * Showing runs refresh, which also discards pinned points. Hiding only clears the drawing, and
     * camera events then return early.
     */
    public void updateVisibility(boolean visible) {
        setVisible(visible);
        if (isVisible()) {
            refresh();
        } else {
            reset();
        }

    }

    protected void refresh() {
        // Starting with reset means refresh redraws from the start point straight to the current
        // center, dropping every pin.
        reset();
        LatLng center = getMap().getCameraPosition().target;
        Pair<Double, Double> dist;
        if (polyline != null) {
            Polyline line = polyline;
            if (line != null) {
                line.setVisible(false);
            }

            line = polyline;
            if (line != null) {
                line.remove();
            }
        }

        dist = drawPolyline(center);
        totalDistance = (Double) dist.getFirst();
        segmentDistance = (Double) dist.getSecond();
        callback.onDistanceChanged(totalDistance, segmentDistance);
        if (labelMarker != null) {
            labelMarker.remove();
        }

        placeMarker(center);


    }

    /**
     * lastSegment receives the segment distance computed by drawPolyline.
     */
    public interface DistanceListener {
        void onDistanceChanged(double totalDistance, double lastSegment);
    }

    private static final class NoOpDistanceListener implements DistanceOverlay.DistanceListener {
        public void onDistanceChanged(double totalDistance, double lastDistance) {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
