/*
 * Checks the type filters against ten alerts whose type codes come in mixed case, plus one unknown
 * code and one empty code. Each filter's name and the codes it keeps are appended to one string. A
 * single comparison then checks both which alerts each filter keeps and their order. The input
 * list must still hold ten alerts afterwards, and the All filter must return an equal list.
 */
package drarovel.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mivalix.drarovel.model.webdata.GDACSAlert;

import java.util.ArrayList;

import org.junit.Test;

/** Rule: each AlertFilter keeps the alerts of its GDACS type code, ignoring case; All keeps all. */
public class AlertFilterTest {
    @Test
    public void eachFilterKeepsItsTypeIgnoringCaseAndAllKeepsAll() {
        ArrayList<GDACSAlert> alerts = new ArrayList<>();
        // "tc" repeats TC in lower case, so Cyclones must keep two alerts in input order; "xx" and
        // the empty code match no filter.
        for (String type : new String[] {"TC", "dr", "Eq", "fL", "ts", "VO", "wf", "tc", "xx", ""}) {
            GDACSAlert alert = new GDACSAlert();
            alert.setEventType(type);
            alerts.add(alert);
        }
        AlertFilter[] filters = {new CyclonesFilter(), new DroughtFilter(), new EarthquakesFilter(),
            new FloodsFilter(), new TsunamiFilter(), new VolcanoFilter(), new WildfireFilter()};
        String kept = "";
        for (AlertFilter filter : filters) {
            kept += filter.getName() + ":";
            for (GDACSAlert alert : filter.filterAlerts(alerts)) {
                kept += alert.getEventType() + ",";
            }
        }
        assertEquals("Cyclones:TC,tc,Drought:dr,Earthquakes:Eq,Floods:fL,Tsunami:ts,Volcano:VO,Wildfire:wf,", kept);
        assertEquals(10, alerts.size());
        assertEquals(alerts, new AllAlertsFilter().filterAlerts(alerts));
        assertEquals("All", new AllAlertsFilter().getName());
    }
}
