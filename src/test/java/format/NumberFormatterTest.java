/*
 * Checks NumberFormatter.format's degree labels under a German default locale, whose comma decimal
 * separator must not appear. Whole values get no decimals, and trailing zeros are dropped. 1/60
 * rounds to 0.0167, 1/3600 to 0.0003 and 12.34567 to 12.3457. The old locale is restored in
 * finally.
 */
package format;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** Graticule degree labels: up to four decimals, no trailing zeros, a point whatever the locale. */
public class NumberFormatterTest {
    @Test
    public void degreeLabels() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0\u00b0", NumberFormatter.format(0));
            assertEquals("10\u00b0", NumberFormatter.format(10));
            assertEquals("180\u00b0", NumberFormatter.format(180));
            assertEquals("2.5\u00b0", NumberFormatter.format(2.5));
            assertEquals("0.0167\u00b0", NumberFormatter.format(1 / 60.0));
            assertEquals("0.0003\u00b0", NumberFormatter.format(1 / 3600.0));
            assertEquals("12.3457\u00b0", NumberFormatter.format(12.34567));
        } finally {
            Locale.setDefault(before);
        }
    }
}
