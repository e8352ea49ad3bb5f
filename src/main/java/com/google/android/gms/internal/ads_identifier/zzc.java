/*
 * Writes a boolean into a Parcel as the int 1 or 0 and reads it back. Any non-zero int reads as
 * true.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

final class zzc {
    static void a(Parcel parcel, boolean z) {
        parcel.writeInt(z ? 1 : 0);
    }

    static boolean b(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
