/*
 * Checks GeoPoint great-circle distances in kilometres: known city pairs in both directions, a
 * pair across the antimeridian, identical points, and antipodal points on a sphere of radius 6371.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Great-circle distances in kilometres (distance measuring rests on them). */
public class GeoPointTest {
    static double km(double lat1, double lng1, double lat2, double lng2) {
        // Builds two points and measures between them, so each assert reads as a plain lat/lng
        // pair.
        return new GeoPoint(lat1, lng1).distanceTo(new GeoPoint(lat2, lng2));
    }

    @Test
    public void distancesBetweenKnownPlaces() {
        assertEquals(343.6, km(51.5074, -0.1278, 48.8566, 2.3522), 0.5); // London - Paris
        assertEquals(3935.7, km(40.7128, -74.006, 34.0522, -118.2437), 0.5); // New York - Los Angeles
        assertEquals(16993.9, km(-33.8688, 151.2093, 51.5074, -0.1278), 0.5); // Sydney - London
        assertEquals(16993.9, km(51.5074, -0.1278, -33.8688, 151.2093), 0.5);
        // One degree of longitude at 10N is about 111.19 × cos 10° ≈ 109.5 km. This only holds if
        // the short way across 180 is taken.
        assertEquals(109.5, km(10, 179.5, 10, -179.5), 0.1); // across the antimeridian
        assertEquals(0, km(38.3, 142.4, 38.3, 142.4), 0);
        // Antipodes are half the circumference apart: π × 6371 ≈ 20015.1 km.
        assertEquals(Math.PI * 6371, km(0, 0, 0, 180), 1e-6); // antipodes
        assertEquals(Math.PI * 6371, km(90, 0, -90, 0), 1e-6);
        // With radius 1 the result is the central angle itself (π for antipodes), so the distance
        // scales with the radius argument.
        assertEquals(Math.PI, new GeoPoint(0, 0).distanceBetween(new GeoPoint(0, 180), 1), 1e-9);
    }
}
