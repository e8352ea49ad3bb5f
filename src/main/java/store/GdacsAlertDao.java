/*
 * Stores and reads GDACSAlert records in the gdacs_alert table of the database that
 * EventDatabaseHelper's factory returns for the held context. Every operation passes a block to
 * the helper's use, which supplies the open SQLiteDatabase and returns the block's result; reads
 * go through a select whose cursor rows are turned into alerts by readAlert, a static bridge to
 * the private buildAlert. Insert and select use the same 21 column names, and buildAlert finds
 * each column by name, so their order in the lists does not matter. The no-argument constructor
 * falls back to the application instance as context.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import com.mivalix.drarovel.App;
import com.mivalix.drarovel.model.webdata.GDACSAlert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.DatabaseKt;

import kotlin.jvm.functions.Function1;

import app.database.EventDatabaseHelper;

public final class GdacsAlertDao {
    /**
     * Only used to look up the database helper; fixed at construction.
     */
    private final Context context;

    static {
        // Creates a Companion and drops it; the class keeps no reference to it.
        new GdacsAlertDao.Companion((DefaultConstructorMarker)null);
    }

    public final void insertAlert(final GDACSAlert gdacsAlert) {
        Intrinsics.checkParameterIsNotNull(gdacsAlert, "gdacsAlert");
        // One use call per alert, so each insert stands on its own rather than in a shared
        // transaction with others.
        EventDatabaseHelper.factory.getInstance(this.context).use((Function1)(new Function1() {
            public Object invoke(Object database) {
                return this.invoke((SQLiteDatabase)database);
            }

            public final long invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                // Each pair maps a column name to the alert's value; the row id that the insert
                // returns is passed back from use and then discarded by insertAlert.
                return DatabaseKt.insert($this$use, "gdacs_alert", new Pair[]{TuplesKt.to("eventid", gdacsAlert.getEventID()), TuplesKt.to("alertlevel", gdacsAlert.getAlertLevel()), TuplesKt.to("country", gdacsAlert.getCountry()), TuplesKt.to("description", gdacsAlert.getDescription()), TuplesKt.to("enclosure", gdacsAlert.getEnclosure()), TuplesKt.to("eventname", gdacsAlert.getEventName()), TuplesKt.to("eventtype", gdacsAlert.getEventType()), TuplesKt.to("fromdate", gdacsAlert.getFromDate()), TuplesKt.to("lat", gdacsAlert.getLat()), TuplesKt.to("link", gdacsAlert.getLink()), TuplesKt.to("lng", gdacsAlert.getLng()), TuplesKt.to("population", gdacsAlert.getPopulation()), TuplesKt.to("populationunit", gdacsAlert.getPopulationUnit()), TuplesKt.to("populationvalue", gdacsAlert.getPopulationValue()), TuplesKt.to("pubdate", gdacsAlert.getPubDate()), TuplesKt.to("severity", gdacsAlert.getSeverity()), TuplesKt.to("severityunit", gdacsAlert.getSeverityUnit()), TuplesKt.to("severityvalue", gdacsAlert.getSeverityValue()), TuplesKt.to("title", gdacsAlert.getTitle()), TuplesKt.to("todate", gdacsAlert.getToDate()), TuplesKt.to("enclosureStream", gdacsAlert.getEnclosureStream())});
            }
        }));
    }

    public final void insertAlerts(ArrayList<GDACSAlert> gdacAlerts) {
        Intrinsics.checkParameterIsNotNull(gdacAlerts, "gdacAlerts");
        // Alerts are inserted in list order, each through its own insertAlert call; an empty list
        // does nothing, and a null element fails the check after earlier elements are already
        // stored.
        Iterator<GDACSAlert> iterator = gdacAlerts.iterator();

        while(iterator.hasNext()) {
            GDACSAlert gdacsAlert = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(gdacsAlert, "gdacsAlert");
            this.insertAlert(gdacsAlert);
        }

    }

    public final void deleteAll() {
        EventDatabaseHelper.factory.getInstance(this.context).use((Function1)(new Function1() {
            public Object invoke(Object database) {
                this.invoke((SQLiteDatabase)database);
                return Unit.INSTANCE;
            }

            public final void invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                // An empty where clause with no arguments matches every row, so the whole table is
                // cleared.
                DatabaseKt.delete($this$use, "gdacs_alert", "", new Pair[0]);
            }
        }));
    }

    /**
     * Returns the alert whose eventid equals eventId, or null when none is stored.
     */
    public final GDACSAlert findAlert(final String eventId) {
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        // A mutable holder lets the nested cursor block hand its result back out; it stays null
        // when no row matches.
        final ObjectRef alertRef = new ObjectRef();
        alertRef.element = (GDACSAlert)null;
        EventDatabaseHelper.factory.getInstance(this.context).use((Function1)(new Function1() {
            public Object invoke(Object database) {
                this.invoke((SQLiteDatabase)database);
                return Unit.INSTANCE;
            }

            public final void invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                // The where clause uses a named {eventId} placeholder filled from the pair, rather
                // than a ? argument as in updateEnclosureStream.
                DatabaseKt.select($this$use, "gdacs_alert", new String[]{"eventid", "title", "description", "enclosure", "link", "pubdate", "fromdate", "todate", "lat", "lng", "eventtype", "alertlevel", "eventname", "severity", "severityunit", "severityvalue", "population", "populationunit", "populationvalue", "country", "enclosureStream"}).where("(eventid = {eventId})", new Pair[]{TuplesKt.to("eventId", eventId)}).exec((Function1)(new Function1() {
                    public Object invoke(Object cursor) {
                        this.invoke((Cursor)cursor);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Cursor $this$exec) {
                        Intrinsics.checkParameterIsNotNull($this$exec, "$this$exec");
                        // Only the first matching row is read; any further rows with the same
                        // eventid are ignored.
                        if ($this$exec.moveToNext()) {
                            alertRef.element = readAlert(GdacsAlertDao.this, $this$exec);
                        }

                    }
                }));
            }
        }));
        return (GDACSAlert)alertRef.element;
    }

    /**
     * Returns a new list on each call.
     */
    public final List<GDACSAlert> getAllAlerts() {
        final Context ctx = this.context;
        // The helper and the block are prepared before use runs, and the list is filled inside the
        // block, so it is complete once use returns.
        ManagedSQLiteOpenHelper helper = EventDatabaseHelper.factory.getInstance(ctx);
        final ArrayList<GDACSAlert> alerts = new ArrayList<>();
        Function1 readAll = (Function1)(new Function1() {
            public Object invoke(Object database) {
                this.invoke((SQLiteDatabase)database);
                return Unit.INSTANCE;
            }

            public final void invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                DatabaseKt.select($this$use, "gdacs_alert", new String[]{"eventid", "title", "description", "enclosure", "link", "pubdate", "fromdate", "todate", "lat", "lng", "eventtype", "alertlevel", "eventname", "severity", "severityunit", "severityvalue", "population", "populationunit", "populationvalue", "country", "enclosureStream"}).exec((Function1)(new Function1() {
                    public Object invoke(Object cursor) {
                        this.invoke((Cursor)cursor);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Cursor $this$exec) {
                        Intrinsics.checkParameterIsNotNull($this$exec, "$this$exec");

                        // Reads every row in cursor order; an empty table gives an empty list.
                        while($this$exec.moveToNext()) {
                            GDACSAlert gdacsAlert = readAlert(GdacsAlertDao.this, $this$exec);
                            alerts.add(gdacsAlert);
                        }

                    }
                }));
            }
        });
        // use runs readAll with the open database; its Unit result is not needed.
        helper.use(readAll);
        return alerts;
    }

    public final int getAlertCount() {
        Number value = (Number)EventDatabaseHelper.factory.getInstance(this.context).use((Function1)(new Function1() {
            public Object invoke(Object database) {
                return (Number)this.invoke((SQLiteDatabase)database);
            }

            public final int invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                // The count comes from the cursor's getCount, the number of rows the count query
                // returns; moveToLast does not change that number.
                return ((Number)DatabaseKt.count($this$use, "gdacs_alert").exec((Function1)(new Function1() {
                    public Object invoke(Object cursor) {
                        return this.invoke((Cursor)cursor);
                    }

                    public final Integer invoke(Cursor $this$exec) {
                        Intrinsics.checkParameterIsNotNull($this$exec, "$this$exec");
                        $this$exec.moveToLast();
                        return Integer.valueOf($this$exec.getCount());
                    }
                }))).intValue();
            }
        }));
        // The boxed integer returned through use is unboxed here.
        return value.intValue();
    }

    /**
     * Both arguments must be non-null; an empty enclosureStream is stored as given.
     */
    public final void updateEnclosureStream(final String eventId, final String enclosureStream) {
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        Intrinsics.checkParameterIsNotNull(enclosureStream, "enclosureStream");
        EventDatabaseHelper.factory.getInstance(this.context).use((Function1)(new Function1() {
            public Object invoke(Object database) {
                return this.invoke((SQLiteDatabase)database);
            }

            public final int invoke(SQLiteDatabase $this$use) {
                Intrinsics.checkParameterIsNotNull($this$use, "$this$use");
                // The ? placeholder is bound to eventId; the number of updated rows is returned to
                // use and then discarded, so a missing eventid silently changes nothing.
                return DatabaseKt.update($this$use, "gdacs_alert", new Pair[]{TuplesKt.to("enclosureStream", enclosureStream)}).where("eventid = ?", new String[]{eventId}).execute();
            }
        }));
    }

    /**
     * The constructor is given "" for its last argument, and enclosureStream is then filled from
     * its own column. A null value in that column fails the check before it is set.
     */
    private final GDACSAlert buildAlert(Cursor $this$readAlert) {
        // Twenty columns are found by name and passed in the constructor's order; lat and lng are
        // read as doubles and the other eighteen as strings.
        GDACSAlert gdacsAlert = new GDACSAlert($this$readAlert.getString($this$readAlert.getColumnIndex("eventid")), $this$readAlert.getString($this$readAlert.getColumnIndex("title")), $this$readAlert.getString($this$readAlert.getColumnIndex("description")), $this$readAlert.getString($this$readAlert.getColumnIndex("enclosure")), $this$readAlert.getString($this$readAlert.getColumnIndex("link")), $this$readAlert.getString($this$readAlert.getColumnIndex("pubdate")), $this$readAlert.getString($this$readAlert.getColumnIndex("fromdate")), $this$readAlert.getString($this$readAlert.getColumnIndex("todate")), $this$readAlert.getDouble($this$readAlert.getColumnIndex("lat")), $this$readAlert.getDouble($this$readAlert.getColumnIndex("lng")), $this$readAlert.getString($this$readAlert.getColumnIndex("eventtype")), $this$readAlert.getString($this$readAlert.getColumnIndex("alertlevel")), $this$readAlert.getString($this$readAlert.getColumnIndex("eventname")), $this$readAlert.getString($this$readAlert.getColumnIndex("severity")), $this$readAlert.getString($this$readAlert.getColumnIndex("severityunit")), $this$readAlert.getString($this$readAlert.getColumnIndex("severityvalue")), $this$readAlert.getString($this$readAlert.getColumnIndex("population")), $this$readAlert.getString($this$readAlert.getColumnIndex("populationunit")), $this$readAlert.getString($this$readAlert.getColumnIndex("populationvalue")), $this$readAlert.getString($this$readAlert.getColumnIndex("country")), "");
        String enclosureStream = $this$readAlert.getString($this$readAlert.getColumnIndex("enclosureStream"));
        Intrinsics.checkExpressionValueIsNotNull(enclosureStream, "enclosureStream");
        gdacsAlert.setEnclosureStream(enclosureStream);
        return gdacsAlert;
    }

    /**
     * Primary constructor; every other constructor ends here, and a null context fails the check.
     */
    public GdacsAlertDao(Context ctx) {
        super();
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        this.context = ctx;
    }

    // Falls back to the application context when bit 0 of the mask is set.
    public GdacsAlertDao(Context ctx, int mask, DefaultConstructorMarker marker) {
        // For example the no-argument constructor passes mask 1 and a null ctx, so
        // App.companion.getInstance() is what reaches the primary constructor; with mask 0 ctx is
        // used as given.
        this((mask & 1) != 0 ? App.companion.getInstance() : ctx);
    }

    public GdacsAlertDao() {
        this((Context)null, 1, (DefaultConstructorMarker)null);
    }

    /**
     * Static so the anonymous cursor blocks can reach the private buildAlert through an explicit
     * instance argument.
     */
    public static final GDACSAlert readAlert(GdacsAlertDao $this, Cursor $this$readAlert) {
        return $this.buildAlert($this$readAlert);
    }

    /**
     * Has no members beyond its constructors and is created only by the static initializer.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Overload taking the marker, the form the static initializer calls with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
