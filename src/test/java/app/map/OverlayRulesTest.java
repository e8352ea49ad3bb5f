/*
 * Checks the overlay classes directly on a GoogleMap built by reflection around a FrameLayout,
 * with no activity. Each overlay either listens for camera idle or reacts to direct calls.
 * camera() moves the map and idles the main looper so those listeners redraw before the asserts.
 * The helper predicates find polygons, lines and label markers by exact coordinates. This works
 * because overlays place corners, lines and labels on exact degree values.
 */
package app.map;

import static com.mivalix.drarovel.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.common.GeoPoint;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Constructor;
import java.util.TreeSet;

import kotlin.Pair;
import kotlin.Triple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules under the map overlays: UTM grid cells and labels, graticule spacing by zoom, distance and circle overlays. */
@RunWith(RobolectricTestRunner.class)
public class OverlayRulesTest {
    GoogleMap map;
    FrameLayout view;

    @Before
    public void newMap() throws Exception {
        // getDeclaredConstructor finds the View constructor whatever its access, and setAccessible
        // lets it be called.
        Constructor<GoogleMap> c = GoogleMap.class.getDeclaredConstructor(View.class);
        c.setAccessible(true);
        // The view is kept so a test can lay it out to a chosen pixel size.
        map = c.newInstance(view = new FrameLayout(app()));
    }

    void camera(double lat, double lng, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean cell(double lat, double lng) {
        for (Polygon p : map.getPolygons()) {
            LatLng sw = p.getPoints().get(0), ne = p.getPoints().get(2);
            if (sw.latitude == lat && sw.longitude == lng && ne.latitude == lat + 8 && ne.longitude == lng + 6) return true;
        }
        return false;
    }

    boolean line(double lat1, double lng1, double lat2, double lng2) {
        for (Polyline l : map.getPolylines()) {
            LatLng a = l.getPoints().get(0), b = l.getPoints().get(1);
            if (a.latitude == lat1 && a.longitude == lng1 && b.latitude == lat2 && b.longitude == lng2) return true;
        }
        return false;
    }

    boolean meridian(double lng) {
        for (Polyline l : map.getPolylines()) {
            if (l.getPoints().get(0).longitude == lng && l.getPoints().get(1).longitude == lng) return true;
        }
        return false;
    }

    boolean label(double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) return true;
        }
        return false;
    }

    @Test
    public void utmGridFollowsZoomBandsAndTheNorwayAndSvalbardZones() {
        GridOverlay grid = new GridOverlay(app(), map);
        map.setOnCameraIdleListener(grid);
        // Once visible, the grid draws nothing at zoom 2 and cells without labels at zoom 3. At
        // zoom 8 it draws only the one cell under the camera.
        grid.updateVisibility(true);
        camera(50, 9, 2f);
        assertEquals(0, map.getPolygons().size() + map.getMarkers().size());
        camera(50, 9, 3f);
        assertTrue(cell(48, 6));
        assertEquals(0, map.getMarkers().size());
        camera(50, 9, 8f);
        assertEquals(1, map.getPolygons().size());
        assertTrue(cell(48, 6));
        assertEquals(0, map.getMarkers().size());

        // Labels sit mid-cell (zone, band); 31V moves to 1.5E; 32V spans 3E..12E with one line at 3E.
        camera(60, 6, 5f);
        // The label at 52N 3E is the middle of the cell spanning 48–56N and 0–6E. 31V's label at
        // 1.5E is the middle of 0–3E.
        assertTrue(cell(48, 0) && cell(56, 12) && cell(64, 6));
        // No 6° wide cell starts at 56N 0E or 56N 6E, because those two cells are 3° and 9° wide.
        assertFalse(cell(56, 0) || cell(56, 6));
        assertTrue(line(56, 3, 64, 3));
        assertTrue(label(52, 3) && label(60, 1.5) && label(60, 9) && label(60, 15));
        assertFalse(label(60, 3));

        // Above 72N the X band has lines at 9, 21, 33 and 42E only, and no labels for 32X, 34X, 36X.
        camera(73, 40, 5f);
        assertTrue(line(72, 9, 84, 9) && line(72, 21, 84, 21) && line(72, 33, 84, 33) && line(72, 42, 84, 42));
        assertFalse(line(72, 30, 84, 30) || line(72, 36, 84, 36));
        assertTrue(label(76, 39) && label(76, 45) && label(68, 33));
        assertFalse(label(76, 33));

        grid.updateVisibility(false);
        camera(50, 9, 5f);
        // Hidden, the grid leaves no cells, lines or labels even after another camera idle.
        assertEquals(0, map.getPolygons().size() + map.getPolylines().size() + map.getMarkers().size());
    }

    @Test
    public void graticuleSpacingFollowsTheZoomAndLabelsEachLineOnce() {
        GraticuleOverlay graticule = new GraticuleOverlay(app(), map);
        map.setOnCameraIdleListener(graticule);
        float[] zooms = {2, 2.5f, 4, 4.5f, 6, 6.5f, 8, 12.5f, 14, 18.5f};
        // Expected meridian spacing in degrees for each zoom; 1/60 is one minute and 1/3600 one
        // second.
        double[] steps = {20, 10, 10, 5, 5, 1, 1, 1 / 60.0, 1 / 60.0, 1 / 3600.0};
        for (int i = 0; i < zooms.length; i++) {
            camera(45.3, 100.3, zooms[i]);
            // Turned on after the first move, so updateVisibility(true) must draw for the current
            // camera without waiting for another idle.
            if (i == 0) graticule.updateVisibility(true);
            TreeSet<Double> meridians = new TreeSet<>();
            for (Polyline l : map.getPolylines()) {
                double lng = l.getPoints().get(0).longitude;
                if (lng == l.getPoints().get(1).longitude) meridians.add(lng);
            }
            // The gap between the two westernmost meridians gives the spacing. The remainder check
            // puts the lines on multiples of it.
            assertEquals(steps[i], meridians.higher(meridians.first()) - meridians.first(), 1e-9);
            assertEquals(0, Math.IEEEremainder(meridians.last(), steps[i]), 1e-9);
            // Every line gets exactly one label marker.
            assertEquals(map.getPolylines().size(), map.getMarkers().size());
        }

        // Across the antimeridian both pieces get their lines; the parallels are labelled once.
        camera(0, 180, 5f);
        int parallels = 0;
        for (Polyline l : map.getPolylines()) {
            if (l.getPoints().get(0).latitude == l.getPoints().get(1).latitude) parallels++;
        }
        assertEquals(12, parallels);
        // The six parallels are each split into two pieces across 180, but each gets only one
        // label, so there are six fewer labels than lines.
        assertEquals(map.getPolylines().size() - 6, map.getMarkers().size());

        // On an 800 px wide map, a view wider than 180 degrees across the antimeridian with both
        // edges west of 0 (-40.6 and -119.4), and a view whose west edge is exactly 0, are drawn too.
        view.layout(0, 0, 800, 470);
        camera(0, 100, 2f);
        assertTrue(meridian(100) && meridian(-160) && meridian(0));
        camera(10, 70.3125, 3f);
        assertTrue(meridian(0) && meridian(140));

        graticule.updateVisibility(false);
        camera(10, 10, 5f);
        assertEquals(0, map.getPolylines().size() + map.getMarkers().size());
    }

    /**
     * The listener is also a Context, so it can be passed as the overlay's context; -1 marks that
     * no callback came.
     */
    static class Listener extends ContextWrapper implements DistanceOverlay.DistanceListener {
        double total = -1, last = -1;

        Listener() {
            super(app());
        }

        @Override
        public void onDistanceChanged(double totalDistance, double lastSegment) {
            total = totalDistance;
            last = lastSegment;
        }
    }

    @Test
    public void distanceOverlayMeasuresOnlyWhileShownAndRestartsWhenShownAgain() {
        try {
            // The plain app context is not a DistanceListener, so construction must throw.
            new DistanceOverlay(app(), map, 0, 0);
            fail();
        } catch (RuntimeException expected) {
        }
        Listener to = new Listener();
        DistanceOverlay distance = new DistanceOverlay(to, map, 10, 20);
        camera(11, 20, 5f);
        // While hidden, the overlay ignores camera moves, reports nothing and has no point to
        // remove.
        assertFalse(distance.removeLastPoint());
        assertEquals(-1, to.total, 0);
        assertEquals(0, map.getPolylines().size());

        distance.updateVisibility(true);
        // One degree of latitude on a 6371 km sphere: π × 6371 / 180 ≈ 111.1949 km from the start
        // to the camera.
        assertEquals(111.1949, to.total, 1e-4);
        camera(10, 20, 5f);
        assertEquals(0, to.total, 0);
        assertEquals(0, to.last, 0);
        camera(11, 20, 5f);
        distance.addPoint();
        camera(11, 21, 5f);
        double leg = new GeoPoint(11, 20).distanceTo(new GeoPoint(11, 21));
        assertEquals(111.1949 + leg, to.total, 1e-4);
        assertEquals(leg, to.last, 1e-9);
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        distance.updateVisibility(true);
        // Showing again restarts the measurement: only the straight start→camera distance remains,
        // and the line has two points.
        assertEquals(new GeoPoint(10, 20).distanceTo(new GeoPoint(11, 21)), to.total, 1e-9);
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        distance.setStartPoint(new GeoPoint(11, 21));
        // A new start point clears the line until the next camera idle redraws it.
        assertEquals(0, map.getPolylines().size());
        camera(11, 20, 5f);
        assertEquals(leg, to.total, 1e-9);

        distance.updateVisibility(false);
        assertEquals(0, map.getPolylines().size() + map.getMarkers().size());
    }

    @Test
    public void circleTakesLongitudeFirstAndRedrawsOnlyWhileShown() {
        // The Triple holds longitude, latitude, then radius. Radius changes draw nothing until the
        // circle is shown.
        CircleOverlay circle = new CircleOverlay(app(), map, new Triple<>(20.0, 10.0, 5000.0));
        circle.setRadius(7000);
        assertEquals(0, map.getCircles().size());
        circle.updateVisibility(true);
        Circle drawn = map.getCircles().get(0);
        assertEquals(new LatLng(10, 20).toString(), drawn.getCenter().toString());
        assertEquals(7000, drawn.getRadius(), 0);
        circle.setCenter(new Pair<>(30.0, -5.0));
        circle.setRadius(9000);
        // Center and radius changes redraw the single circle rather than adding more.
        assertEquals(1, map.getCircles().size());
        drawn = map.getCircles().get(0);
        assertEquals(new LatLng(-5, 30).toString(), drawn.getCenter().toString());
        assertEquals(9000, drawn.getRadius(), 0);
        circle.updateVisibility(false);
        assertEquals(0, map.getCircles().size());
    }
}
