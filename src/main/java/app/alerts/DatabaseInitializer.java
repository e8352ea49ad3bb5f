/*
 * Supplies the function that databaseLazy calls once, building the GdacsAlertDao from the context
 * captured when the repository was constructed.
 */
package app.alerts;

import android.content.Context;

import store.GdacsAlertDao;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class DatabaseInitializer extends Lambda<GdacsAlertDao> implements Function0<GdacsAlertDao> {
    final Context context;

    DatabaseInitializer(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final GdacsAlertDao invoke() {
        return new GdacsAlertDao(this.context);
    }
}
