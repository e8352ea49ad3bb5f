/*
 * Declares three remote calls, each able to throw RemoteException across the binder.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zze extends IInterface {
    String O() throws RemoteException;

    boolean T6(boolean z) throws RemoteException;

    boolean n() throws RemoteException;
}
