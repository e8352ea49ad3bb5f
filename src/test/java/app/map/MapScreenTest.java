/*
 * Drives MainActivity under Robolectric onto its map tab and checks map behaviour through the
 * GoogleMap the fragment hands back. start() resets the app, loads the feed, builds the activity,
 * selects the map tab and captures the map. Every later action then runs idle() so queued
 * main-looper work finishes before any assert. Helpers wrap taps, clicks, toolbar menu picks and
 * dialog list choices. prefs() reads the shared preferences the screen writes, so saved state can
 * be checked across a second start().
 */
package app.map;

import static com.mivalix.drarovel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.GeoPoint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;
import com.mivalix.drarovel.R;
import com.mivalix.drarovel.view.AlertDetailActivity;
import com.mivalix.drarovel.view.MainActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's map tab: markers and the alert sheet, the map menu, the circle, distance measuring. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Position of alert 1500001. Markers and camera targets are compared to it within 1e-4 through
     * near().
     */
    static final LatLng JAPAN = new LatLng(38.3, 142.4);
    MainActivity activity;
    DisasterMapFragment fragment;
    GoogleMap map;

    void start() throws Exception {
        freshApp();
        loadFeed();
        // setup() takes the activity through create, start and resume, so the tabs and fragments
        // exist before the tab is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The map fragment is found by tag once tab 1 is selected.
        fragment = (DisasterMapFragment) activity.getSupportFragmentManager().findFragmentByTag("DisasterMapFragment");
        // The callback may be queued, so map is only certain to be set after the idle() that
        // follows.
        fragment.getMapAsync(m -> map = m);
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper now; camera idles, clicks and dialogs only
        // take effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void camera(double lat, double lng) {
        // Zoom 5 is fixed on purpose: later asserts expect zoom 5 restored, grid labels at zoom 5
        // and graticule lines every 5 degrees.
        fragment.moveCameraTo(lat, lng, 5f, false);
        idle();
    }

    static void touch(View v, float x, float y) {
        // A down and an up at the same time and point make a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the Japan alert's marker on a map centred a little off it. */
    void selectJapan() {
        // Centring away from the marker shows that the tap, not the starting camera, brings the
        // camera to the alert.
        camera(37, 141);
        // Projects the alert position to pixels so the tap lands on its marker.
        Point p = map.getProjection().toScreenLocation(JAPAN);
        touch(fragment.getView(), p.x, p.y);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void menu(int id, int choice) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
        if (choice >= 0) {
            // Picks the list entry with that index in the latest alert dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            idle();
        }
    }

    static SharedPreferences prefs() {
        // The file name and mode 0 must match the ones the screen writes, or every preference
        // assert reads defaults.
        return app().getSharedPreferences("drarovelPrefs", 0);
    }

    static void near(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    static String km(double km) {
        // Locale.US keeps a dot as decimal separator; four decimals match the distance text the
        // screen shows.
        return String.format(Locale.US, "%.4f", km);
    }

    @Test
    public void markerTapShowsTheAlertSheetAndMapTapClearsIt() throws Exception {
        start();
        // One marker per alert, tagged with the event id.
        assertEquals(9, map.getMarkers().size());
        for (Marker m : map.getMarkers()) {
            if (m.getTag().equals("1500001")) near(JAPAN, m.getPosition());
        }
        selectJapan();
        View sheet = activity.findViewById(R.id.bottom_sheet1);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertTrue(text(R.id.bottomTitleTextView).startsWith("An earthquake of magnitude 7.4"));
        near(JAPAN, map.getCameraPosition().target);

        click(R.id.moreInfoButton);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the event id under AlertDetailFragment's argument key.
        assertEquals("1500001", detail.getStringExtra(AlertDetailFragment.getArgKey()));
        click(R.id.directionsButton);
        // The geo URI starts with the alert's latitude and longitude.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:38.3,142.4?q="));
        click(R.id.openLinkButton);
        assertEquals(feedUrl() + "report/EQ1500001", shadowOf(activity).getNextStartedActivity().getDataString());

        camera(30, 130);
        // With the camera moved away, tapping the sheet title recentres the map on the selected
        // alert.
        click(R.id.bottomTitleTextView);
        near(JAPAN, map.getCameraPosition().target);

        // A tap near the corner hits no marker, so it clears the selection and hides the sheet.
        touch(fragment.getView(), 5, 5);
        assertEquals(View.GONE, sheet.getVisibility());

        // The next start shows the map where it was left.
        start();
        near(JAPAN, map.getCameraPosition().target);
        assertEquals(5f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void mapMenuSwitchesHeatmapFitsAllLayersAndGrids() throws Exception {
        start();
        menu(R.id.menu_heatmap, -1);
        // The heatmap replaces all markers with one tile overlay. The choice is saved, and a
        // second toggle brings the nine markers back.
        assertEquals(0, map.getMarkers().size());
        assertEquals(1, map.getTileOverlays().size());
        assertEquals("Heatmap", prefs().getString("prefEventVisualization", ""));
        menu(R.id.menu_heatmap, -1);
        assertEquals(9, map.getMarkers().size());
        assertEquals(0, map.getTileOverlays().size());

        // Fit all centres the alerts' bounds (38.3N..33.6S on the mercator, 71.6W..150.3E).
        menu(R.id.menu_fit_all, -1);
        // Worked numbers: longitude (−71.6 + 150.3) / 2 = 39.35. Latitude 2.90335 is the mercator
        // midpoint, not the plain mean 2.35.
        near(new LatLng(2.90335, 39.35), map.getCameraPosition().target);

        // List item 1 sets the satellite type, and its index is saved.
        menu(R.id.menu_layers, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(1, prefs().getInt("prefMapTypeIdx", 0));

        camera(50, 9);
        // The UTM grid shows at once for the view, with labels at zoom 5.
        menu(R.id.menu_grid, 1);
        assertEquals(1, prefs().getInt("prefGridTypeIdx", 0));
        // hasCell matches a 6° wide, 8° tall cell whose south-west corner is 48N 6E.
        assertTrue(hasCell(48, 6));
        // Grid labels are markers, so the count rises above the nine alert markers.
        assertTrue(map.getMarkers().size() > 9);
        // Each camera idle reaches both the grid and the fragment.
        camera(-30, -70);
        assertTrue(hasCell(-32, -72));
        assertFalse(hasCell(48, 6));
        // The same idle saves the new camera longitude.
        assertEquals(-70, prefs().getFloat("lng", 0), 1e-4);

        // The graticule at zoom 5: a line every 5 degrees.
        menu(R.id.menu_grid, 2);
        assertEquals(0, map.getPolygons().size());
        assertTrue(map.getPolylines().size() > 4);
        for (Polyline l : map.getPolylines()) {
            LatLng a = l.getPoints().get(0), b = l.getPoints().get(1);
            // Each line is a parallel (equal latitudes) or a meridian. Its fixed coordinate must
            // be a multiple of 5.
            assertEquals(0, (a.latitude == b.latitude ? a.latitude : a.longitude) % 5, 1e-9);
        }

        // Grid colour: top right of the square (full colour), two thirds down the hue bar (green).
        menu(R.id.menu_grid, 3);
        AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
        View square = colour.findViewById(R.id.ambilwarna_viewSatBri);
        // Top right of the saturation/brightness square gives full saturation and brightness.
        touch(square, square.getMeasuredWidth() - 1, 0);
        View hue = colour.findViewById(R.id.ambilwarna_viewHue);
        touch(hue, 1, hue.getMeasuredHeight() * 2 / 3f);
        colour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int green = (int) prefs().getLong("prefGridLineColor", 0);
        // The mask keeps alpha and green whole and ignores the low bits of red and blue, which
        // allows a little rounding from the touch position.
        assertEquals(0xff00ff00, green & 0xfff0fff0);
        // Existing grid lines are redrawn in the chosen colour.
        assertEquals(green, map.getPolylines().get(0).getColor());

        // Item 0 turns the grid off, leaving only the alert markers.
        menu(R.id.menu_grid, 0);
        assertEquals(0, map.getPolylines().size());
        assertEquals(9, map.getMarkers().size());
    }

    /**
     * Point 0 is the south-west corner and point 2 the north-east. Exact equality works because
     * cell corners fall on whole degrees.
     */
    boolean hasCell(double lat, double lng) {
        for (Polygon p : map.getPolygons()) {
            LatLng sw = p.getPoints().get(0), ne = p.getPoints().get(2);
            if (sw.latitude == lat && sw.longitude == lng && ne.latitude == lat + 8 && ne.longitude == lng + 6) return true;
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleAroundTheSelectedAlertTakesThePickedRadius() throws Exception {
        start();
        selectJapan();
        assertEquals("Radius (km)", text(R.id.radiusLabelButton));
        click(R.id.circleButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radiusLayout).getVisibility());
        assertEquals(1, map.getCircles().size());
        near(JAPAN, map.getCircles().get(0).getCenter());
        // The default is 100 km, drawn as 100000 m around the alert.
        assertEquals(100000, map.getCircles().get(0).getRadius(), 1e-6);

        click(R.id.radiusButton);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = picker.findViewById(R.id.wheelRow);
        // Every wheel is on screen inside the dialog, the unit wheel wide enough for its unit.
        View content = picker.findViewById(android.R.id.content);
        // Window positions of each wheel and of the dialog content, for the bounds check below.
        int[] at = new int[2], box = new int[2];
        content.getLocationInWindow(box);
        for (int i = 0; i < 7; i++) {
            View wheel = wheels.getChildAt(i);
            wheel.getLocationInWindow(at);
            // Every wheel must have width and lie fully inside the content horizontally.
            assertTrue(wheel.getWidth() > 0 && at[0] >= box[0] && at[0] + wheel.getWidth() <= box[0] + content.getWidth());
        }
        NumberPicker unit = (NumberPicker) wheels.getChildAt(6);
        for (String name : unit.getDisplayedValues()) {
            // Each unit name is measured with the wheel's own paint against the wheel width.
            assertTrue(name, ((TextView) unit.getChildAt(0)).getPaint().measureText(name) <= unit.getWidth());
        }
        TextView title = picker.findViewById(R.id.title);
        assertEquals("Circle radius", title.getText().toString());
        assertTrue(title.isShown());
        // Wheel 3 shows 1 for the default 100. Setting 0, 2, 5 on wheels 3 to 5 and unit 1 gives
        // 25 miles.
        assertEquals(1, ((NumberPicker) wheels.getChildAt(3)).getValue());
        ((NumberPicker) wheels.getChildAt(3)).setValue(0);
        ((NumberPicker) wheels.getChildAt(4)).setValue(2);
        ((NumberPicker) wheels.getChildAt(5)).setValue(5);
        ((NumberPicker) wheels.getChildAt(6)).setValue(1);
        picker.findViewById(R.id.wheelOk).performClick();
        idle();
        assertEquals("25", text(R.id.radiusButton));
        assertEquals("Radius (mi)", text(R.id.radiusLabelButton));
        assertEquals(25, prefs().getInt("prefCircleRadius", 0));
        assertEquals(1, prefs().getInt("prefCircleRadiusUnitIdx", 0));
        assertEquals(1, map.getCircles().size());
        // 25 miles × 1609.344 = 40233.6 m.
        assertEquals(25 * 1609.344, map.getCircles().get(0).getRadius(), 1e-6);

        click(R.id.circleButton);
        assertEquals(0, map.getCircles().size());
        // Showing the circle again uses the saved radius, not the default.
        click(R.id.circleButton);
        assertEquals(25 * 1609.344, map.getCircles().get(0).getRadius(), 1e-6);
    }

    @Test
    public void distanceRunsFromTheAlertThroughAddedPointsToTheCameraTarget() throws Exception {
        start();
        selectJapan();
        click(R.id.distanceButton);
        // A hint toast is shown when measuring first opens.
        assertEquals("Move the map to measure", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.distanceLayout).getVisibility());
        // The line starts at the alert, and the camera is already there, so the total is zero.
        assertEquals(km(0), text(R.id.distanceValueButton));

        GeoPoint start = new GeoPoint(38.3, 142.4), a = new GeoPoint(38.3, 141.4), b = new GeoPoint(39.3, 141.4);
        camera(38.3, 141.4);
        assertEquals(km(start.distanceTo(a)), text(R.id.distanceValueButton));
        click(R.id.addPointButton);
        camera(39.3, 141.4);
        // After addPoint the total is alert→a plus a→camera target.
        assertEquals(km(start.distanceTo(a) + a.distanceTo(b)), text(R.id.distanceValueButton));
        // Beside the total: the last segment, from the added point to the camera target.
        assertEquals(km(a.distanceTo(b)), text(R.id.bearingValueUnitButton));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // Points: the alert, the added point, then the camera target.
        assertEquals(3, line.size());
        near(JAPAN, line.get(0));
        near(new LatLng(39.3, 141.4), line.get(2));

        click(R.id.undoPointButton);
        // Undo drops the added point, so the total becomes the straight alert→camera distance and
        // the line has two points.
        assertEquals(km(start.distanceTo(b)), text(R.id.distanceValueButton));
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        click(R.id.undoPointButton);
        // Only the start remains, so a second undo is refused with a toast.
        assertEquals("No previous point to remove", ShadowToast.getTextOfLatestToast());

        click(R.id.distanceUnitButton);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The unit list opens as a popup, which is the newest window. Item 1 selects miles.
        ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1);
        ((ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0)).performItemClick(null, 1, 0);
        idle();
        assertEquals("mi", text(R.id.distanceUnitButton));
        camera(38.3, 141.4);
        // Kilometres × 1000 / 1609.344 gives miles. With no added points, the last segment equals
        // the total.
        assertEquals(km(start.distanceTo(a) * 1000 / 1609.344), text(R.id.distanceValueButton));
        assertEquals(text(R.id.distanceValueButton), text(R.id.bearingValueUnitButton));

        // Closing and reopening: the hint is not shown again, and measuring starts afresh.
        ShadowToast.reset();
        click(R.id.distanceButton);
        // Closing removes the line; reopening draws a fresh one from the alert.
        assertEquals(0, map.getPolylines().size());
        click(R.id.distanceButton);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, map.getPolylines().size());
    }
}
