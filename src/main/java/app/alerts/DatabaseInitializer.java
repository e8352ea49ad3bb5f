package app.alerts;

import android.content.Context;

import store.GdacsAlertDao;

import u2.a_2;

import app.util.g_2;

/**
 * Supplies the alert DAO for the context the repository was created with.
 */
final class DatabaseInitializer extends g_2 implements a_2<GdacsAlertDao> {
    final Context context;

    DatabaseInitializer(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final GdacsAlertDao a() {
        return new GdacsAlertDao(this.context);
    }
}
