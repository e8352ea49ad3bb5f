// Stand-in for the Play services class of this name (no Play services on this host): the result code the app checks.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
