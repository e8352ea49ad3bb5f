/*
 * Drives MainActivity over a store filled from the local feed. It checks the bound list rows and
 * the drawer's filter counts, plus the visible map markers. It also checks one-pane and two-pane
 * layouts, which the w900dp qualifier selects, and the state restored by controller.recreate().
 * Native graphics mode gives bitmaps real pixels, which the centre-pixel colour check needs. The
 * night-mode test starts each activity against a stored index and a deliberately opposite default
 * mode.
 */
package com.mivalix.drarovel.view;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.idleUntil;
import static com.mivalix.drarovel.TestSupport.loadFeed;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.AlertRepository;
import app.common.StateRetainer;
import app.map.AlertListAdapter;
import app.map.DisasterMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mivalix.drarovel.R;
import com.mivalix.drarovel.model.webdata.GDACSAlert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alert list, drawer filter, layouts and kept state, night mode at each start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private static List<GDACSAlert> alerts() {
        // The store's order is what the adapter positions follow, so index i here matches row i.
        return AlertRepository.factory.getInstance(app()).getAllAlerts(app());
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.alertList)).getAdapter().getItemCount();
    }

    private static int visibleMarkers(MainActivity a) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((DisasterMapFragment) a.getSupportFragmentManager().findFragmentByTag("DisasterMapFragment"))
                .getMapAsync(m -> map[0] = m);
        // Idles once so the markers are in place after the map is handed over; map[0] is read only
        // after that.
        idleUntil(() -> true);
        return (int) map[0].getMarkers().stream().filter(m -> m.isVisible()).count();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shownInToolbar(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void listShowsCountryTitleDateAndAgedMarkerOfEachAlert() throws Exception {
        freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = activity.findViewById(R.id.noRecordsImageView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, rows(activity));

        runStartedServices(() -> rows(activity) == 9);
        assertEquals(View.INVISIBLE, empty.getVisibility());
        RecyclerView list = activity.findViewById(R.id.alertList);
        AlertListAdapter adapter = (AlertListAdapter) list.getAdapter();
        SimpleDateFormat feedFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        List<GDACSAlert> alerts = alerts();
        for (int i = 0; i < 9; i++) {
            GDACSAlert alert = alerts.get(i);
            // Each row is bound on a holder made on the spot, so all nine positions are checked
            // whatever the screen height.
            AlertListAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            // The row at position 6 is expected to show "Unknown" in place of its country.
            assertEquals(i == 6 ? "Unknown" : alert.getCountry(), row.getTitleView().getText());
            assertEquals(alert.getTitle(), row.getDescriptionView().getText());
            long pub = feedFormat.parse(alert.getPubDate()).getTime();
            // The row shows the parsed time through Date.toString, so it follows the default time
            // zone.
            assertEquals(new Date(pub).toString(), row.getPubDateView().getText());
            // centre pixel: the colour of the type-and-level image, alpha 255/155/55 by whole days of age
            Bitmap image = BitmapFactory.decodeResource(app().getResources(), app().getResources().getIdentifier(
                    ("drarovel_" + alert.getEventType() + "_" + alert.getAlertLevel()).toLowerCase(Locale.US),
                    "drawable", app().getPackageName()));
            // Whole days of age, clamped to 0..2. For example, 30 hours gives 1 day and alpha 155,
            // 5 days gives 2 and alpha 55, and a future date gives 0 and alpha 255.
            long days = Math.max(0L, Math.min((System.currentTimeMillis() - pub) / 86_400_000L, 2L));
            // The alpha goes in the top byte, over the RGB of the unfaded drawable's centre pixel.
            int want = (int) (255 - 100 * days) << 24 | image.getPixel(24, 24) & 0xffffff;
            int got = ((BitmapDrawable) row.getEventTypeImageView().getDrawable()).getBitmap().getPixel(24, 24);
            for (int shift = 0; shift < 32; shift += 8) {
                // Compares each of the four bytes separately, allowing a difference of 3 for
                // rounding in the drawing.
                assertEquals(want >>> shift & 255, got >>> shift & 255, 3);
            }
        }
    }

    @Test
    public void drawerFilterCountsAndSetsTitleListAndMap() throws Exception {
        freshApp();
        loadFeed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.nav_all_alerts, R.id.nav_cyclones, R.id.nav_drought, R.id.nav_earthquakes,
            R.id.nav_floods, R.id.nav_tsunami, R.id.nav_volcano, R.id.nav_wildfire};
        String counts = "";
        for (int id : ids) {
            counts += ((TextView) drawer(activity).findItem(id).getActionView()).getText() + " ";
        }
        // Counts follow the ids array; the seven type counts add up to the total of 9.
        assertEquals("9 2 1 2 1 1 1 1 ", counts);
        assertEquals(9, visibleMarkers(activity));

        // Choosing a filter changes the title, the list rows and the visible markers together.
        drawer(activity).performIdentifierAction(R.id.nav_cyclones, 0);
        assertEquals("Cyclones", activity.getSupportActionBar().getTitle());
        assertEquals(2, rows(activity));
        assertEquals(2, visibleMarkers(activity));

        drawer(activity).performIdentifierAction(R.id.nav_all_alerts, 0);
        assertEquals("GDACS Alerts", activity.getSupportActionBar().getTitle());
        assertEquals(9, rows(activity));
        assertEquals(9, visibleMarkers(activity));
    }

    @Test
    public void onePaneTabsSwapListAndMapAndKeepTabFilterAndSelectionOnRecreation() throws Exception {
        freshApp();
        loadFeed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity, R.id.container) && !shown(activity, R.id.container_map));
        // In one-pane mode the map actions stay hidden until the map tab is selected.
        assertTrue(!shownInToolbar(activity, R.id.menu_fit_all) && !shownInToolbar(activity, R.id.menu_toggle_screen));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(!shown(activity, R.id.container) && shown(activity, R.id.container_map));
        for (int id : new int[] {R.id.menu_fit_all, R.id.menu_grid, R.id.menu_heatmap, R.id.menu_layers}) {
            assertTrue(shownInToolbar(activity, id));
        }
        drawer(activity).performIdentifierAction(R.id.nav_floods, 0);
        String flood = alerts().get(3).getEventID();
        // Selects the fourth stored alert on the map, so recreation has a selected marker to keep.
        activity.onAlertSelected(flood, 0, "AlertOverlay");

        activity = controller.recreate().get();
        idleUntil(() -> true);
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(!shown(activity, R.id.container) && shown(activity, R.id.container_map));
        assertTrue(shownInToolbar(activity, R.id.menu_fit_all));
        assertEquals("Floods", activity.getSupportActionBar().getTitle());
        assertEquals(1, rows(activity));
        // The selection outlives recreation in the StateRetainer view model under this key.
        assertEquals(flood, new ViewModelProvider(activity).get(StateRetainer.class).get("keySelectedMarkerId"));
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void twoPaneShowsBothAndKeepsTheFullScreenToggleOnRecreation() throws Exception {
        freshApp();
        loadFeed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(!shown(activity, R.id.tabs) && shown(activity, R.id.container) && shown(activity, R.id.container_map));
        assertTrue(shownInToolbar(activity, R.id.menu_toggle_screen));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_toggle_screen, 0);
        assertTrue(!shown(activity, R.id.container) && shown(activity, R.id.container_map));

        activity = controller.recreate().get();
        idleUntil(() -> true);
        assertTrue(!shown(activity, R.id.container) && shown(activity, R.id.container_map));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_toggle_screen, 0);
        assertTrue(shown(activity, R.id.container));
    }

    @Test
    public void everyActivityStartsInTheStoredNightMode() throws Exception {
        freshApp();
        loadFeed();
        Intent[] starts = {new Intent(app(), MainActivity.class),
            AlertDetailActivity.Companion.newIntent(app(), alerts().get(0).getEventID()),
            SettingsActivity.companion.createIntent(app()), AboutFragmentActivity.companion.createIntent(app())};
        for (int idx = 1; idx >= 0; idx--) {
            app().getSharedPreferences("drarovelPrefs", 0).edit().putInt("prefNightModeIdx", idx).commit();
            // Index 1 is expected to give night and index 0 day.
            int night = idx == 1 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
            for (Intent start : starts) {
                // With AppCompatDelegate's MODE_NIGHT_NO = 1 and MODE_NIGHT_YES = 2, index 1
                // presets 1 and expects 2, and index 0 presets 2 and expects 1. So each activity
                // has to apply the stored mode itself.
                AppCompatDelegate.setDefaultNightMode(2 - idx); // the other mode until the activity applies its own
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).create();
                // The short class name in the message tells which activity failed.
                assertEquals(start.getComponent().getShortClassName(), night,
                        controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
                assertEquals(idx + 1, AppCompatDelegate.getDefaultNightMode());
                controller.destroy();
            }
        }
    }
}
