/*
 * Round-trips alerts through GdacsAlertDao on a fresh app. Three alerts are inserted, two of them
 * with ids full of quotes, braces and SQL keywords. The test then counts, lists and looks them up,
 * updates one alert's enclosure stream and deletes everything. Each lookup must find only the
 * alert whose id equals the given text exactly.
 */
package store;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivalix.drarovel.model.webdata.GDACSAlert;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store: every DAO operation round-trips through SQLite; ids are bound, never spliced into SQL. */
@RunWith(RobolectricTestRunner.class)
public class GdacsAlertDaoTest {
    private static GDACSAlert alert(String id, double lat) {
        // Every field but id and latitude is fixed; the title is t plus the id and the longitude
        // is the negated latitude.
        return new GDACSAlert(id, "t" + id, "d", "enc", "link", "pub", "from", "to", lat, -lat, "EQ", "Red", "name",
                "sev", "M", "7", "pop", "unit", "100", "Japan", "");
    }

    @Test
    public void alertsRoundTripAndQuotedIdsMatchOnlyThemselves() throws Exception {
        freshApp();
        GdacsAlertDao dao = new GdacsAlertDao(app());
        GDACSAlert plain = alert("1", 38.25);
        GDACSAlert quoted = alert("x' OR '1'='1", -12.5);
        GDACSAlert braces = alert("{eventId}\"; DROP TABLE gdacs_alert; --", 0.5);
        dao.insertAlerts(new ArrayList<>(Arrays.asList(plain, quoted, braces)));

        assertEquals(3, dao.getAlertCount());
        // getAllAlerts must return the alerts in insertion order, equal field for field to what
        // was inserted.
        assertEquals(Arrays.asList(plain, quoted, braces), dao.getAllAlerts());
        assertEquals(quoted, dao.findAlert(quoted.getEventID()));
        assertEquals(braces, dao.findAlert(braces.getEventID()));
        // An id that would match every row if it were spliced into SQL finds nothing, and so does
        // an id never inserted.
        assertNull(dao.findAlert("' OR 1=1 --"));
        assertNull(dao.findAlert("2"));

        dao.updateEnclosureStream(quoted.getEventID(), "stream");
        // Updating an id that no row has changes nothing; the other two alerts stay equal to what
        // was inserted.
        dao.updateEnclosureStream("nobody", "other");
        assertEquals("stream", dao.findAlert(quoted.getEventID()).getEnclosureStream());
        assertEquals(plain, dao.findAlert("1"));
        assertEquals(braces, dao.findAlert(braces.getEventID()));

        dao.deleteAll();
        assertEquals(0, dao.getAlertCount());
        assertEquals(0, dao.getAllAlerts().size());
    }
}
