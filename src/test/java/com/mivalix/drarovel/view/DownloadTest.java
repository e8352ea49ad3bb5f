package com.mivalix.drarovel.view;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alerts.AlertRepository;

import com.mivalix.drarovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1: the first start with an empty store downloads the feed; pull to refresh asks again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void firstStartDownloadsTheFeedAndRefreshFindsNoUpdates() throws Exception {
        freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Downloaded 9 records", ShadowToast.getTextOfLatestToast());
        assertEquals(9, AlertRepository.factory.getInstance(app()).getAlertCount());
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", activity.getSupportActionBar().getSubtitle());

        ShadowToast.reset();
        activity.onRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No updates", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableFeedIsReported() throws Exception {
        freshApp("http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to retrieve feed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AlertRepository.factory.getInstance(app()).getAlertCount());
        assertTrue(!((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
