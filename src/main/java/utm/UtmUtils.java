/*
 * Finds the UTM zone and latitude band by plain division, with no datum conversion.
 */
package utm;

/**
 * UTM zone number and latitude band letter of a position in degrees.
 */
public final class UtmUtils {
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private UtmUtils() {
    }

    /**
     * 8° bands from 80°S (C); the last band, X, reaches 84°N.
     */
    public static char getBand(double latitude) {
        // The index is floor((latitude+80)/8), capped at 19 so that 80° to 84°N stays in X.
        // Latitude 0 gives index 10, which is N. Latitudes below -80 give a negative index, which
        // charAt rejects.
        return BANDS.charAt(Math.min((int) Math.floor((latitude + 80) / 8), 19));
    }

    /**
     * 6° zones from 180°W, numbered 1 to 60.
     */
    public static int getZone(double longitude) {
        // Longitude 0 gives floor(180/6)+1 = 31, and -180 gives 1.
        return (int) Math.floor((longitude + 180) / 6) + 1;
    }
}
