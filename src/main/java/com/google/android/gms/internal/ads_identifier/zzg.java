/*
 * Implements zze as a binder client, building each call with G and sending it with R under
 * transaction codes 1, 2 and 6, then reading the result and recycling the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {
    zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String O() throws RemoteException {
        Parcel reply = R(1, G());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean T6(boolean z) throws RemoteException {
        Parcel data = G();
        // The flag is written after the interface token that G already placed in the parcel.
        zzc.a(data, z);
        Parcel reply = R(2, data);
        boolean b = zzc.b(reply);
        reply.recycle();
        return b;
    }

    @Override
    public final boolean n() throws RemoteException {
        Parcel reply = R(6, G());
        boolean b = zzc.b(reply);
        reply.recycle();
        return b;
    }
}
