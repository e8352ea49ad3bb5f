package utm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** UTM latitude bands (C..X without I and O, X reaching 84N) and 6-degree zones from 180W (the UTM grid's labels). */
public class UtmUtilsTest {
    @Test
    public void bandsAndZones() {
        assertEquals('C', UtmUtils.getBand(-80));
        assertEquals('C', UtmUtils.getBand(-72.01));
        assertEquals('D', UtmUtils.getBand(-72));
        assertEquals('J', UtmUtils.getBand(-32));
        assertEquals('M', UtmUtils.getBand(-0.1));
        assertEquals('N', UtmUtils.getBand(0));
        assertEquals('P', UtmUtils.getBand(8));
        assertEquals('U', UtmUtils.getBand(51.5));
        assertEquals('W', UtmUtils.getBand(71.99));
        assertEquals('X', UtmUtils.getBand(72));
        assertEquals('X', UtmUtils.getBand(84));

        assertEquals(1, UtmUtils.getZone(-180));
        assertEquals(1, UtmUtils.getZone(-174.01));
        assertEquals(2, UtmUtils.getZone(-174));
        assertEquals(30, UtmUtils.getZone(-0.1));
        assertEquals(31, UtmUtils.getZone(0));
        assertEquals(32, UtmUtils.getZone(6));
        // 142.4 lies 322.4 degrees east of 180W; 322.4 / 6 is 53.7, floored to 53, and adding one
        // gives zone 54.
        assertEquals(54, UtmUtils.getZone(142.4));
        assertEquals(60, UtmUtils.getZone(179.9));
    }
}
