/*
 * Checks the alert repository against the local feed server. A fresh app fetches the feed, and the
 * parsed alerts must come back in feed order and also be stored. A second case first loads the
 * good feed, then points the app at three feeds that fail in different ways. Each of those fetches
 * must return nothing and leave the nine stored alerts in place. freshApp resets the app state
 * that getInstance and fetchAlerts share through app().
 */
package app.alerts;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.feedUrl;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.loadFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivalix.drarovel.model.webdata.GDACSAlert;

import feedserver.FeedServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download's data layer: the feed parsed into alerts and stored; a failed fetch or an incomplete feed leaves the store alone. */
@RunWith(RobolectricTestRunner.class)
public class AlertRepositoryTest {
    @Test
    public void fetchAlertsParsesEveryItemAndStoresThem() throws Exception {
        // Starting from an empty store means the stored list read back below can only hold what
        // this one fetch parsed.
        freshApp();
        AlertRepository repo = AlertRepository.factory.getInstance(app());
        List<GDACSAlert> alerts = repo.fetchAlerts(app());

        assertEquals(9, alerts.size());
        // The returned list must equal what getAllAlerts reads back, so fetchAlerts both returns
        // and stores the same items in the same order.
        assertEquals(alerts, repo.getAllAlerts(app()));
        assertEquals("Sample disaster alerts served by the local feed server", repo.getChannelDescription());
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", repo.getLastPubDate());
        GDACSAlert first = alerts.get(0);
        // Compares every field through equals. The image and report URLs are built from feedUrl(),
        // so the expectation holds on whatever port the server runs.
        assertEquals(new GDACSAlert("1500001",
                "Red earthquake alert (Magnitude 7.4M, Depth:24km) near the coast of Honshu, Japan",
                "An earthquake of magnitude 7.4 at 24 km depth struck near the coast of Honshu. About 2.1 million"
                        + " people live where strong shaking is expected.",
                feedUrl() + "images/event_640x480.png", feedUrl() + "report/EQ1500001",
                "Tue, 15 Dec 2026 09:12:00 GMT", "Tue, 15 Dec 2026 08:47:00 GMT", "Tue, 15 Dec 2026 08:47:00 GMT",
                38.3, 142.4, "EQ", "Red", "Honshu", "Magnitude 7.4M, Depth:24km", "M", "7.4",
                "2.1 million people in MMI VII or more", "Population in MMI VII or more", "2100000", "Japan", ""), first);
        // item 7 has no country, item 9 no event name: both come out empty
        assertEquals("1500007", alerts.get(6).getEventID());
        // A missing element comes out as an empty string rather than null.
        assertEquals("", alerts.get(6).getCountry());
        assertEquals("BRAM-26", alerts.get(6).getEventName());
        assertEquals("", alerts.get(8).getEventName());
        assertEquals("Chile", alerts.get(8).getCountry());
        assertEquals(-71.6, alerts.get(8).getLng(), 0);
    }

    @Test
    public void anUnreachableMissingOrIncompleteFeedReturnsNothingAndKeepsTheStore() throws Exception {
        freshApp();
        // Fills the store with the nine good alerts, so each failing fetch below has something it
        // must leave untouched.
        loadFeed();
        // The second item of this feed has no population.
        Path incomplete = Files.createDirectories(Files.createTempDirectory("feed").resolve("xml"));
        String rss = Files.readString(Paths.get(System.getProperty("feed.dir"), "xml", "rss.xml"));
        // Because "." does not match line breaks, this removes only the first matching population
        // element, up to the end of its line.
        Files.writeString(incomplete.resolve("rss.xml"), rss.replaceFirst("<gdacs:population unit=\"Pop\".*", ""));
        // Port 0 lets the server pick a free port. The served root is the parent directory, so the
        // feed stays under xml/ as in the real layout.
        String incompleteUrl = FeedServer.start(incomplete.getParent(), 0).baseUrl();
        // Covers three failures: an address expected to refuse the connection, a path on the real
        // server with no feed, and the feed with a missing field.
        for (String url : new String[] {"http://127.0.0.1:9/", feedUrl() + "missing/", incompleteUrl}) {
            // The store checks below rely on freshApp(url) changing the feed address without
            // clearing the stored alerts.
            freshApp(url);
            AlertRepository repo = AlertRepository.factory.getInstance(app());
            FutureTask<List<GDACSAlert>> fetch = new FutureTask<>(() -> repo.fetchAlerts(app()));
            new Thread(fetch).start();
            // The fetch runs on its own thread. The 30-second limit on get turns a hang into a
            // timeout failure instead of a stuck test.
            assertTrue(fetch.get(30, TimeUnit.SECONDS).isEmpty());
            // The count stays nine and the first alert is still the first feed item, so a failed
            // fetch neither clears nor partly replaces the store.
            assertEquals(9, repo.getAlertCount());
            assertEquals("1500001", repo.getAllAlerts(app()).get(0).getEventID());
        }
    }
}
