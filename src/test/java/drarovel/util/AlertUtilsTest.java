/*
 * Checks AlertUtils.Companion's text and intent helpers under Robolectric. describeObject gets a
 * private class whose fields cover a plain id, a skipped title, a Data1 JSON of parallel name and
 * value arrays, a null value and a double. Dates are parsed with the feed format string from
 * resources while the default locale is French. The intent tests read back each intent's URI,
 * action, flags and extras.
 */
package drarovel.util;

import static com.mivalix.drarovel.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivalix.drarovel.R;

import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AlertUtils: describeObject, humanizeName, formatDate/parseDate and the intents it builds. */
@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest {
    @SuppressWarnings("unused")
    private static class Place {
        private final String id = "7";
        private final String Title = "skipped";
        private final String Data1 = "{\"fieldNames\":[\"placeName\",\"HTMLCode\"],\"fieldValues\":[\"Rome\",\"it\"]}";
        private final Integer streetNo2 = null;
        private final double lat = 1.5;
    }

    @Test
    public void describeObjectHumanizesNamesSkipsIgnoredOnesAndExpandsData1() {
        // Only the Data1 pairs and streetNo2 appear, with the null value printed as empty; id,
        // Title and lat are absent. Names are humanized, so HTMLCode becomes HTML Code.
        assertEquals("Place Name: Rome\nHTML Code: it\nStreet No 2: \n", AlertUtils.Companion.describeObject(new Place()));
    }

    @Test
    public void datesParseTheFeedFormatInAnyLanguageAndUnparsableGivesEmpty() {
        String format = app().getString(R.string.feed_date_format);
        Date at = new Date(Instant.parse("2026-12-15T09:12:00Z").toEpochMilli());
        Locale locale = Locale.getDefault();
        try {
            // Under a French default locale, a parser that followed the default would reject the
            // English day and month names, so passing shows the feed format parses regardless of
            // the default.
            Locale.setDefault(Locale.FRANCE);
            assertEquals(at, AlertUtils.Companion.parseDate("Tue, 15 Dec 2026 09:12:00 GMT", format));
            // formatDate gives the parsed Date's toString; on text it cannot parse, or on null, it
            // gives an empty string where parseDate gives null.
            assertEquals(at.toString(), AlertUtils.Companion.formatDate("Tue, 15 Dec 2026 09:12:00 GMT", format));
        } finally {
            Locale.setDefault(locale);
        }
        assertNull(AlertUtils.Companion.parseDate("yesterday", format));
        assertNull(AlertUtils.Companion.parseDate(null, format));
        assertEquals("", AlertUtils.Companion.formatDate("yesterday", format));
        assertEquals("", AlertUtils.Companion.formatDate(null, format));
    }

    @Test
    public void intentsForMapPinStreetViewAndShare() {
        Intent pin = AlertUtils.Companion.createMapPinIntent("A B", "1.5", "2");
        // The label is percent-encoded: the space becomes %20 and the comma inside q becomes %2C,
        // while the coordinates after geo: keep a plain comma.
        assertEquals("geo:1.5,2?q=1.5%2C2(A%20B)", pin.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, pin.getFlags());
        Intent street = AlertUtils.Companion.createStreetViewIntent("1.5", "2");
        assertEquals(Intent.ACTION_VIEW + " google.streetview:cbll=1.5,2&cbp=0,0.0,0,1.0,0.0&mz=16",
                street.getAction() + " " + street.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, street.getFlags());
        Intent share = AlertUtils.Companion.createShareIntent("text", "Hello");
        // The share intent carries the text/plain type, the two arguments as subject and text in
        // that order, and the clear-task flag alone.
        assertEquals("text/plain Hello text " + Intent.FLAG_ACTIVITY_CLEAR_TASK, share.getType() + " "
                + share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT) + " " + share.getFlags());
    }
}
