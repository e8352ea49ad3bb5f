/*
 * Anko-managed SQLite helper for the events.sqlite file, which holds the single gdacs_alert table.
 * DatabaseProvider hands out the helper through a WeakReference, so an unused helper can be
 * garbage-collected and is rebuilt on the next request. onCreate builds the schema. On an upgrade,
 * the table is dropped and recreated, which discards every stored alert.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.TuplesKt;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.SqlTypesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EventDatabaseHelper extends ManagedSQLiteOpenHelper {
    public static final DatabaseProvider factory = new DatabaseProvider(null);

    public final static class DatabaseProvider {
        private DatabaseProvider() {
        }

        public DatabaseProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds a new helper when there is no reference yet or the old helper has been collected.
         * The application context is used, so no shorter-lived context is held.
         */
        public final synchronized EventDatabaseHelper getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (EventDatabaseHelper.getInstanceRef() == null || EventDatabaseHelper.getInstanceRef() != null && EventDatabaseHelper.getInstanceRef().get() == null) {
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                EventDatabaseHelper helper = new EventDatabaseHelper(applicationContext);
                EventDatabaseHelper.setInstanceRef(new WeakReference(helper));
            }

            WeakReference reference = EventDatabaseHelper.getInstanceRef();
            Intrinsics.checkNotNull(reference);
            Object helper = reference.get();
            Intrinsics.checkNotNull(helper);
            Intrinsics.checkNotNullExpressionValue(helper, "mInstanceRef!!.get()!!");
            return (EventDatabaseHelper)helper;
        }
    }

    public EventDatabaseHelper(Context ctx) {
        // The path is the app's data directory plus /databases/events.sqlite; for example, a
        // dataDir of /data/data/x gives /data/data/x/databases/events.sqlite.
        super(ctx, ctx.getApplicationInfo().dataDir + "/databases" + File.separator + DATABASE_NAME, null, VERSION);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The true flag makes the create a no-op when the table already exists.
        if (db != null) {
            // Creates gdacs_alert with an _id key column. lat and lng are typed with REAL and
            // all other columns with TEXT. enclosureStream holds the image string written by
            // downloadImage.
            DatabaseKt.createTable(db, "gdacs_alert", true, TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("eventid", SqlTypesKt.getTEXT()), TuplesKt.to("title", SqlTypesKt.getTEXT()), TuplesKt.to("description", SqlTypesKt.getTEXT()), TuplesKt.to("enclosure", SqlTypesKt.getTEXT()), TuplesKt.to("link", SqlTypesKt.getTEXT()), TuplesKt.to("pubdate", SqlTypesKt.getTEXT()), TuplesKt.to("fromdate", SqlTypesKt.getTEXT()), TuplesKt.to("todate", SqlTypesKt.getTEXT()), TuplesKt.to("lat", SqlTypesKt.getREAL()), TuplesKt.to("lng", SqlTypesKt.getREAL()), TuplesKt.to("eventtype", SqlTypesKt.getTEXT()), TuplesKt.to("alertlevel", SqlTypesKt.getTEXT()), TuplesKt.to("eventname", SqlTypesKt.getTEXT()), TuplesKt.to("severity", SqlTypesKt.getTEXT()), TuplesKt.to("severityunit", SqlTypesKt.getTEXT()), TuplesKt.to("severityvalue", SqlTypesKt.getTEXT()), TuplesKt.to("population", SqlTypesKt.getTEXT()), TuplesKt.to("populationunit", SqlTypesKt.getTEXT()), TuplesKt.to("populationvalue", SqlTypesKt.getTEXT()), TuplesKt.to("country", SqlTypesKt.getTEXT()), TuplesKt.to("enclosureStream", SqlTypesKt.getTEXT()));
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            // The true flag keeps the drop from failing when the table is absent.
            DatabaseKt.dropTable(db, "gdacs_alert", true);
        }

        // Runs even when db is null, and rebuilds the same table right after dropTable has acted on
        // it.
        this.onCreate(db);
    }

    /**
     * Weak, so this static field does not keep the helper alive.
     */
    private static WeakReference instanceRef;
    private static final int VERSION;
    private static final String DATABASE_NAME;
    public static final WeakReference getInstanceRef() {
        return instanceRef;
    }

    public static final void setInstanceRef(WeakReference reference) {
        instanceRef = reference;
    }

    static {
        // Raising VERSION above the installed value triggers onUpgrade, which wipes the stored
        // alerts.
        VERSION = 4;
        DATABASE_NAME = "events.sqlite";
    }
}
