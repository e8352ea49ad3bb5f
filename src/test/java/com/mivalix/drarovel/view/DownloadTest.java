/*
 * Checks how the main screen downloads the feed. A first start with an empty store queues a
 * DownloadService. The tests run it with runStartedServices and use the resulting toast as the
 * completion signal. Pulling to refresh asks again: an unchanged feed gives "No updates", and a
 * changed copy served from a second local server gives one more record, shown first in the list.
 */
package com.mivalix.drarovel.view;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.idleUntil;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alerts.AlertRepository;

import com.mivalix.drarovel.R;

import feedserver.FeedServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first start with an empty store downloads the feed; pull to refresh asks again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void firstStartDownloadsTheFeedAndRefreshFindsNoUpdates() throws Exception {
        freshApp();
        // The store is empty after freshApp, so starting the activity queues the feed download.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Downloaded 9 records", ShadowToast.getTextOfLatestToast());
        assertEquals(9, AlertRepository.factory.getInstance(app()).getAlertCount());
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", activity.getSupportActionBar().getSubtitle());

        // Cleared so the next wait is satisfied only by the refresh's own toast.
        ShadowToast.reset();
        // Calls the activity's handler directly, without going through the layout's listener.
        activity.onRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No updates", ShadowToast.getTextOfLatestToast());

        // A pull onto a changed feed (a new pubDate, one alert more, listed first): the spinner
        // shows at once, and the new row is laid out on screen.
        Path changed = Files.createDirectories(Files.createTempDirectory("feed").resolve("xml"));
        String rss = Files.readString(Paths.get(System.getProperty("feed.dir"), "xml", "rss.xml"));
        int item = rss.indexOf("<item>");
        // The 7 is the length of "</item>", so first covers the whole first item including its
        // closing tag.
        String first = rss.substring(item, rss.indexOf("</item>") + 7);
        // The edited copy is inserted before the original first item, so the feed gains one alert
        // and lists it first.
        rss = rss.substring(0, item) + first.replace("1500001", "1500010").replace("Japan", "Chile") + rss.substring(item);
        // replaceFirst changes only the first "10:00:00", giving the feed a new date so the
        // refresh is not treated as unchanged.
        Files.writeString(changed.resolve("rss.xml"), rss.replaceFirst("10:00:00", "11:00:00"));
        // The new server gets its own free port; the shared server from TestSupport keeps running.
        freshApp(FeedServer.start(changed.getParent(), 0).baseUrl());
        ShadowToast.reset();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Calls the layout's private listener through reflection, the same path a swipe gesture
        // takes. That is how the spinner is shown to be on before the download finishes.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Downloaded 10 records", ShadowToast.getTextOfLatestToast());
        // Idles once more so the list lays out the new rows before they are read.
        idleUntil(() -> true);
        RecyclerView list = activity.findViewById(R.id.alertList);
        assertEquals("Chile", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void anUnreachableFeedIsReported() throws Exception {
        // Nothing listens at this local address, so the download fails, the store stays empty and
        // the spinner is turned off.
        freshApp("http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to retrieve feed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AlertRepository.factory.getInstance(app()).getAlertCount());
        assertTrue(!((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
