/*
 * Each call builds a new DecimalFormat with US symbols, so the decimal separator is always a point
 * whatever the device locale. Negative values keep their sign, so -3 gives "-3°".
 */
package format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Degree labels for the graticule.
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    /**
     * Up to four decimals without trailing zeros, then a degree sign: 10 gives "10°", 2.5 gives
     * "2.5°" and one arc-minute gives "0.0167°".
     */
    public static String format(double value) {
        return new DecimalFormat("0.####\u00b0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
