/*
 * Checks AlertUtils.Companion under Robolectric with native graphics, so bitmaps are really
 * decoded and drawn. assertMarker compares a generated marker pixel by pixel with the decoded
 * drawable, scaling the expected alpha by the fade level. The tests cover the image lookup by type
 * and level, fading by age, filter lookup by name and navigation id, and humanizeName.
 */
package drarovel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mivalix.drarovel.R;

import drarovel.filter.AlertFilter;
import drarovel.filter.AllAlertsFilter;
import drarovel.filter.CyclonesFilter;
import drarovel.filter.DroughtFilter;
import drarovel.filter.EarthquakesFilter;
import drarovel.filter.FloodsFilter;
import drarovel.filter.TsunamiFilter;
import drarovel.filter.VolcanoFilter;
import drarovel.filter.WildfireFilter;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** AlertUtils rules: marker image by type and level faded by age; filter by name and nav id; humanizeName. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertMarkerTest {
    private static final long HOUR = 3_600_000L;
    private static final Context CTX = RuntimeEnvironment.getApplication();

    /** The marker of type/level published age ms ago is the drawable's image at the given alpha. */
    private static void assertMarker(int drawable, int alpha, String type, String level, long age) {
        // The publication date is set age ms before now, so the age the code sees is slightly
        // larger. That is why the cases above a day boundary sit a second past it and the cases
        // below sit an hour short.
        Bitmap marker = AlertUtils.Companion.getAlertMarkerBitmap(CTX, type, level, new Date(System.currentTimeMillis() - age));
        Bitmap image = BitmapFactory.decodeResource(CTX.getResources(), drawable);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int want = image.getPixel(x, y), got = marker.getPixel(x, y);
                String where = type + "/" + level + " at " + x + "," + y;
                // Expected alpha is the image's alpha scaled by alpha/255, within 2 for rounding:
                // at alpha 155 an opaque pixel should read about 155, and a pixel of alpha 128
                // about 77.8.
                assertEquals(where, Color.alpha(want) * alpha / 255f, Color.alpha(got), 2f);
                // Colour channels are compared only where the source pixel is opaque, since the
                // channels of translucent pixels lose precision once scaled by alpha.
                if (Color.alpha(want) == 255) {
                    assertEquals(where, Color.red(want), Color.red(got), 3);
                    assertEquals(where, Color.green(want), Color.green(got), 3);
                    assertEquals(where, Color.blue(want), Color.blue(got), 3);
                }
            }
        }
    }

    @Test
    public void markerIsTheImageOfTypeAndLevelIgnoringCase() {
        for (String type : new String[] {"EQ", "fl", "Tc", "ts", "VO", "dr", "Wf"}) {
            for (String level : new String[] {"Green", "orange", "RED", "white"}) {
                // The drawable is looked up by the lower-cased name drarovel_<type>_<level>, so
                // each mixed-case pair must give the same image as its lower-case name.
                int id = CTX.getResources().getIdentifier(("drarovel_" + type + "_" + level).toLowerCase(Locale.US),
                        "drawable", CTX.getPackageName());
                assertMarker(id, 255, type, level, 0);
            }
        }
        // An unknown type and an unknown level both fall back to the green earthquake image.
        assertMarker(R.drawable.drarovel_eq_green, 255, "xx", "Red", 0);
        assertMarker(R.drawable.drarovel_eq_green, 255, "FL", "purple", 0);
    }

    @Test
    public void markerFadesByWholeDaysOfAge() {
        // Age counts in whole days: under 24 h keeps alpha 255, the second day gives 155, and from
        // the third day on it stays at 55, so 900 h matches 48 h.
        assertMarker(R.drawable.drarovel_ts_red, 255, "TS", "Red", 23 * HOUR);
        assertMarker(R.drawable.drarovel_ts_red, 155, "TS", "Red", 24 * HOUR + 1000);
        assertMarker(R.drawable.drarovel_ts_red, 155, "TS", "Red", 47 * HOUR);
        assertMarker(R.drawable.drarovel_ts_red, 55, "TS", "Red", 48 * HOUR + 1000);
        assertMarker(R.drawable.drarovel_ts_red, 55, "TS", "Red", 900 * HOUR);
    }

    @Test
    public void filtersAreFoundByNameAndNavIdAndNamesHumanized() {
        AlertFilter[] filters = {new AllAlertsFilter(), new CyclonesFilter(), new DroughtFilter(), new EarthquakesFilter(),
            new FloodsFilter(), new TsunamiFilter(), new VolcanoFilter(), new WildfireFilter()};
        int[] navIds = {R.id.nav_all_alerts, R.id.nav_cyclones, R.id.nav_drought, R.id.nav_earthquakes,
            R.id.nav_floods, R.id.nav_tsunami, R.id.nav_volcano, R.id.nav_wildfire};
        for (int i = 0; i < filters.length; i++) {
            // Each filter's getName must lead back to the same filter class, and each drawer id to
            // its filter; the two arrays pair filters and ids by position.
            assertEquals(filters[i].getClass(), AlertUtils.Companion.getFilterByName(filters[i].getName()).getClass());
            assertEquals(filters[i].getClass(), AlertUtils.Companion.getFilterForNavId(navIds[i]).getClass());
        }
        // An empty name finds no filter, while an id that is not a filter item, such as settings,
        // falls back to All.
        assertNull(AlertUtils.Companion.getFilterByName(""));
        assertEquals(AllAlertsFilter.class, AlertUtils.Companion.getFilterForNavId(R.id.nav_settings).getClass());

        assertEquals("Cyclones", AlertUtils.Companion.humanizeName("Cyclones"));
        // humanizeName splits camelCase where a lower-case letter meets an upper-case one. It
        // keeps an acronym whole up to the letter that starts the next word, splits digits into a
        // word of their own and capitalises the first letter: HTMLParser gives HTML Parser,
        // level2Alert gives Level 2 Alert.
        assertEquals("Event ID", AlertUtils.Companion.humanizeName("eventID"));
        assertEquals("Population Value", AlertUtils.Companion.humanizeName("populationValue"));
        assertEquals("HTML Parser", AlertUtils.Companion.humanizeName("HTMLParser"));
        assertEquals("Level 2 Alert", AlertUtils.Companion.humanizeName("level2Alert"));
        // A run of spaces collapses to one and only the first letter is raised, so "x  y" becomes
        // "X y".
        assertEquals("X y", AlertUtils.Companion.humanizeName("x  y"));
    }
}
