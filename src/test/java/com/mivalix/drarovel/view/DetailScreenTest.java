/*
 * Drives the alert detail screen through Robolectric activities backed by a store filled from the
 * local feed. Activities are opened either from a tapped card's intent or from newIntent. The
 * helpers read the screen's preference list, its image row and its started intents. Image
 * downloads only finish when runStartedServices runs the queued DownloadService, so the tests wait
 * on the shown image's width. A fake activity with intent filters is registered so that the menu's
 * view and share intents resolve.
 */
package com.mivalix.drarovel.view;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.feedUrl;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.loadFeed;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.map.AlertDetailFragment;
import app.map.DisasterMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.tabs.TabLayout;
import com.mivalix.drarovel.R;
import com.mivalix.drarovel.model.webdata.GDACSAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import store.GdacsAlertDao;

/** Alert detail, the detail screen's alert list, a card's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    private static MainActivity mainWithFeed() throws Exception {
        freshApp();
        // The store is filled before the activity is built, so the list shows rows without waiting
        // for a download.
        loadFeed();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int listId, int position) {
        // Idles first so the RecyclerView has laid out and created its holders. For a position
        // that is not laid out, findViewHolderForAdapterPosition gives null and .itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDetailFragment fragment(AlertDetailActivity detail) {
        return (AlertDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("AlertDetailFragment");
    }

    private static String link(AlertDetailActivity detail) {
        return fragment(detail).findPreference("prefsKeyLink").getIntent().getDataString();
    }

    private static int shownWidth(AlertDetailActivity detail) {
        Bitmap shown = shownImage(detail);
        // Gives 0 while no image is shown, so it can serve as a wait condition until the download
        // lands.
        return shown == null ? 0 : shown.getWidth();
    }

    private static Bitmap shownImage(AlertDetailActivity detail) {
        RecyclerView.ViewHolder row = fragment(detail).getListView().findViewHolderForAdapterPosition(0);
        ImageView image = row == null ? null : row.itemView.findViewById(R.id.image_view);
        // Expects a BitmapDrawable; any other drawable fails the cast.
        return image == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Looks a preference up by title rather than index and returns null if none matches.
     * String.valueOf turns a missing summary into "null".
     */
    private static String summary(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (title.equals(String.valueOf(screen.getPreference(i).getTitle()))) {
                return String.valueOf(screen.getPreference(i).getSummary());
            }
        }
        return null;
    }

    @Test
    public void tappingACardShowsItsDetailWithTheDownloadedEnclosureAndMenu() throws Exception {
        MainActivity main = mainWithFeed();
        row(main, R.id.alertList, 0).performClick();
        // This intent is reused below to open the same alert a second time.
        Intent started = shadowOf(main).getNextStartedActivity();
        AlertDetailActivity detail = detail(started);
        assertEquals("Japan", detail.getSupportActionBar().getTitle());
        PreferenceScreen screen = fragment(detail).getPreferenceScreen();
        // Eighteen preferences: index 1 holds the coordinates, and index 17 holds two timestamps
        // on separate lines.
        assertEquals(18, screen.getPreferenceCount());
        assertEquals("38.3, 142.4", screen.getPreference(1).getSummary());
        assertEquals("1500001", summary(screen, "Event ID"));
        assertEquals("Red", summary(screen, "Alert Level"));
        assertEquals("2100000", summary(screen, "Population Value"));
        assertEquals("Tue, 15 Dec 2026 08:47:00 GMT\nTue, 15 Dec 2026 08:47:00 GMT",
                screen.getPreference(17).getSummary());
        fragment(detail).findPreference("prefsKeyLink").performClick();
        assertEquals(feedUrl() + "report/EQ1500001", shadowOf(detail).getNextStartedActivity().getDataString());

        // Waits for the downloaded image scaled to 320 wide; a height of 240 means the aspect
        // ratio was kept.
        runStartedServices(() -> shownWidth(detail) == 320);
        assertEquals(240, shownImage(detail).getHeight());

        // the next visit shows the stored image (200x100 dp), with no download
        AlertDetailActivity again = detail(started);
        // No service was queued, which shows the second visit started no download.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(200, shownWidth(again));
        assertEquals(100, shownImage(again).getHeight());

        // the menu, on a device with apps for maps, street view and sharing
        ComponentName viewer = new ComponentName("viewer", "viewer.Viewer");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // One fake activity carries both filters. The default category is added because implicit
        // activity intents resolve only to filters that have it.
        pm.addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("geo");
        view.addDataScheme("google.streetview");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        for (IntentFilter filter : new IntentFilter[] {view, send}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(viewer, filter);
        }
        StringBuilder launched = new StringBuilder();
        for (int id : new int[] {R.id.menu_share_alert, R.id.menu_gmap_alert,
                R.id.menu_open_link_in_browser, R.id.menu_streetview_alert}) {
            shadowOf(again).clickMenuItem(id);
            Intent intent = shadowOf(again).getNextStartedActivity();
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // Share arrives as a chooser, so its text is read from the wrapped intent and gets no
            // extra newline. The other items add their data URI plus a newline. With the order
            // share, map, link, street view, the share text is followed directly by the geo URI.
            launched.append(shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : intent.getDataString() + "\n");
        }
        String text = launched.toString();
        assertTrue(text, text.startsWith("Title: Red earthquake alert (Magnitude 7.4M, Depth:24km) near"));
        assertTrue(text, text.contains("Lat,lng: 38.3000,142.4000\nUrl: " + feedUrl() + "report/EQ1500001\n"
                + "geo:38.3,142.4?q=38.3%2C142.4(Red%20earthquake%20alert%20(Magnitude%207.4M"));
        assertTrue(text, text.contains("\n" + feedUrl() + "report/EQ1500001\ngoogle.streetview:cbll=38.3,142.4&"));

        shadowOf(again).clickMenuItem(android.R.id.home);
        // The home item finishes the activity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnknownIdShowsNoAlertAndAnAlertWithoutLinkOrImageIsReported() throws Exception {
        freshApp();
        loadFeed();
        AlertDetailActivity unknown = detail(AlertDetailActivity.Companion.newIntent(app(), "nope"));
        // An id missing from the store gives no preference screen and starts no image download.
        assertNull(fragment(unknown).getPreferenceScreen());
        assertNull(shadowOf(app()).getNextStartedService());

        // An alert with only an id and an enclosure pointing at a missing file. Its Link summary
        // is empty, and the failed download is reported in a toast.
        GDACSAlert bare = new GDACSAlert();
        bare.setEventID("x");
        bare.setEnclosure(feedUrl() + "images/none.png");
        new GdacsAlertDao(app()).insertAlert(bare);
        AlertDetailActivity noLink = detail(AlertDetailActivity.Companion.newIntent(app(), "x"));
        assertEquals("", summary(fragment(noLink).getPreferenceScreen(), "Link"));
        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to download enclosure image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void selectingARowOfTheDetailListShowsThatAlert() throws Exception {
        freshApp();
        loadFeed();
        AlertDetailActivity detail = detail(AlertDetailActivity.Companion.newIntent(app(), "1500001"));
        runStartedServices(() -> shownWidth(detail) == 320);
        assertEquals(9, ((RecyclerView) detail.findViewById(R.id.simple_list)).getAdapter().getItemCount());

        // Selecting the second row switches the title, the link and the image, whose width is 256.
        row(detail, R.id.simple_list, 1).performClick();
        assertEquals("Italy", detail.getSupportActionBar().getTitle());
        assertEquals(feedUrl() + "report/VO1500002", link(detail));
        runStartedServices(() -> shownWidth(detail) == 256);
    }

    /**
     * Taps the first card's more button, picks a popup item by position, and idles. It returns
     * "action data text", or null when the item started no activity.
     */
    private static String chooseMore(MainActivity main, int item) {
        row(main, R.id.alertList, 0).findViewById(R.id.moreImageButton).performClick();
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()).performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getDataString()
                + " " + started.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theMoreMenuOfACardOpensStreetViewMapsShareAndTheMap() throws Exception {
        MainActivity main = mainWithFeed();
        // Item 0 yields a street-view URI with no extra text, hence the trailing "null".
        assertEquals(Intent.ACTION_VIEW + " google.streetview:cbll=38.3,142.4&cbp=0,0.0,0,1.0,0.0&mz=16 null",
                chooseMore(main, 0));
        assertTrue(chooseMore(main, 1).startsWith(Intent.ACTION_VIEW + " geo:38.3,142.4?q=38.3%2C142.4(Red%20earthquake"));
        String share = chooseMore(main, 3);
        assertTrue(share, share.startsWith(Intent.ACTION_SEND + " null Event ID: 1500001\n"));
        // This card share lists fields such as Event ID and Alert Level but has no Title line,
        // unlike the detail menu's share.
        assertTrue(share, share.contains("\nAlert Level: Red\n") && !share.contains("Title"));

        // Item 2 starts nothing. Instead it selects the map tab and centres the camera on the
        // alert at zoom 16.
        assertNull(chooseMore(main, 2));
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_map).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((DisasterMapFragment) main.getSupportFragmentManager().findFragmentByTag("DisasterMapFragment"))
                .getMapAsync(m -> map[0] = m);
        // map[0] is read right away, so the getMapAsync callback has to have run before this line.
        CameraPosition camera = map[0].getCameraPosition();
        assertEquals("38.3,142.4 16.0", camera.target.latitude + "," + camera.target.longitude + " " + camera.zoom);
    }
}
