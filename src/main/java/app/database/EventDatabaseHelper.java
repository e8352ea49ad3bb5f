package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.ref.WeakReference;

import m2.n_2;

import p3.c_2;
import p3.d_2;
import p3.j_2;

import app.util.f_2;

public final class EventDatabaseHelper extends d_2 {
    public static final DatabaseProvider factory = new DatabaseProvider(null);

    public final static class DatabaseProvider {
        private DatabaseProvider() {
        }

        public DatabaseProvider(v2.d_2 marker) {
            this();
        }

        /**
         * Held through a weak reference: a new helper is built when none exists or the previous
         * one has been collected.
         */
        public final synchronized EventDatabaseHelper getInstance(Context context) {
            f_2.e(context, "context");
            if (EventDatabaseHelper.getInstanceRef() == null || EventDatabaseHelper.getInstanceRef() != null && EventDatabaseHelper.getInstanceRef().get() == null) {
                // Keeps the application context instead of the caller's, so the helper does not
                // keep an activity alive.
                Context applicationContext = context.getApplicationContext();
                f_2.d(applicationContext, "context.applicationContext");
                EventDatabaseHelper helper = new EventDatabaseHelper(applicationContext);
                EventDatabaseHelper.setInstanceRef(new WeakReference(helper));
            }

            WeakReference reference = EventDatabaseHelper.getInstanceRef();
            f_2.c(reference);
            Object helper = reference.get();
            f_2.c(helper);
            f_2.d(helper, "mInstanceRef!!.get()!!");
            return (EventDatabaseHelper)helper;
        }
    }

    public EventDatabaseHelper(Context ctx) {
        // The file path is dataDir + "/databases/events.sqlite".
        super(ctx, ctx.getApplicationInfo().dataDir + "/databases" + File.separator + DATABASE_NAME, null, VERSION);
        f_2.e(ctx, "ctx");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Creates gdacs_alert with an _id key column. lat and lng are typed with j_2.d() and
            // all other columns with j_2.e(). enclosureStream holds the image string written by
            // downloadImage.
            c_2.c(db, "gdacs_alert", true, n_2.a("_id", j_2.b().a(j_2.c()).a(j_2.a())), n_2.a("eventid", j_2.e()), n_2.a("title", j_2.e()), n_2.a("description", j_2.e()), n_2.a("enclosure", j_2.e()), n_2.a("link", j_2.e()), n_2.a("pubdate", j_2.e()), n_2.a("fromdate", j_2.e()), n_2.a("todate", j_2.e()), n_2.a("lat", j_2.d()), n_2.a("lng", j_2.d()), n_2.a("eventtype", j_2.e()), n_2.a("alertlevel", j_2.e()), n_2.a("eventname", j_2.e()), n_2.a("severity", j_2.e()), n_2.a("severityunit", j_2.e()), n_2.a("severityvalue", j_2.e()), n_2.a("population", j_2.e()), n_2.a("populationunit", j_2.e()), n_2.a("populationvalue", j_2.e()), n_2.a("country", j_2.e()), n_2.a("enclosureStream", j_2.e()));
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            c_2.f(db, "gdacs_alert", true);
        }

        // Runs even when db is null, and rebuilds the same table right after c_2.f has acted on
        // it.
        this.onCreate(db);
    }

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
        // Both values are passed to the superclass constructor, so changing them affects which
        // file and schema version every helper opens.
        VERSION = 4;
        DATABASE_NAME = "events.sqlite";
    }
}
