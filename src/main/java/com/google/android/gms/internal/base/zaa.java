/*
 * Wraps an IBinder as a client-side proxy with three send styles that share one request builder,
 * G, which stamps the descriptor passed at construction. R returns the reply for the caller to
 * read and recycle, W waits but discards the reply, and X fires a one-way call.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder e;
    private final String f;

    protected zaa(IBinder iBinder, String str) {
        this.e = iBinder;
        this.f = str;
    }

    protected final Parcel G() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.f);
        return obtain;
    }

    protected final Parcel R(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.e.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e2) {
            obtain.recycle();
            throw e2;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Both parcels are always recycled here, and any exception reported by the remote side
     * surfaces through readException.
     */
    protected final void W(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.e.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    protected final void X(int i, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and no reply parcel is
            // needed.
            this.e.transact(i, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.e;
    }
}
