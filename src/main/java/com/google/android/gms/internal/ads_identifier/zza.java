/*
 * Wraps an IBinder as a client-side proxy: G starts a request parcel stamped with the interface
 * descriptor given at construction, and R sends it under a transaction code and returns the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    private final IBinder e;
    private final String f;

    protected zza(IBinder iBinder, String str) {
        this.e = iBinder;
        this.f = str;
    }

    protected final Parcel G() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.f);
        return obtain;
    }

    /**
     * The request is always recycled; the reply is recycled only if a RuntimeException escapes,
     * otherwise the caller must recycle it.
     */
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

    @Override
    public IBinder asBinder() {
        return this.e;
    }
}
