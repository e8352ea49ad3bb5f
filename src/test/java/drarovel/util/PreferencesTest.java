/*
 * Checks that putPreference and getPreference round-trip strings, ints, longs and floats in the
 * drarovelPrefs file. Each key first reads back its default while nothing is stored.
 */
package drarovel.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AlertUtils.putPreference/getPreference: the default's type picks the getter. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void eachTypeRoundTrips() {
        Context ctx = RuntimeEnvironment.getApplication();
        AlertUtils.Companion u = AlertUtils.Companion;
        // Each row holds key, stored value and default; the default's type decides which getter
        // reads the key.
        Object[][] cases = {{"s", "text", ""}, {"i", 42, 0}, {"l", 1L << 40, 0L}, {"f", 2.5f, 0f}};
        for (Object[] c : cases) {
            assertEquals(c[2], u.getPreference(ctx, "drarovelPrefs", (String) c[0], c[2]));
            u.putPreference(ctx, "drarovelPrefs", (String) c[0], c[1]);
            assertEquals(c[1], u.getPreference(ctx, "drarovelPrefs", (String) c[0], c[2]));
        }
        u.putPreference(ctx, "drarovelPrefs", "d", 0.1);
        // A double goes through as a float: 0.1 comes back as the float 0.1 widened to double,
        // about 0.10000000149.
        assertEquals((double) 0.1f, u.getPreference(ctx, "drarovelPrefs", "d", 0.0));
        u.putPreference(ctx, "drarovelPrefs", "b", true);
        // A Boolean is not stored at all, and reading the string key with a Boolean default
        // returns false instead of failing.
        assertEquals(false, ctx.getSharedPreferences("drarovelPrefs", 0).contains("b"));
        assertEquals(Boolean.FALSE, u.getPreference(ctx, "drarovelPrefs", "s", false));
    }
}
