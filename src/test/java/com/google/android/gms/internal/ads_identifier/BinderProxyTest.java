/*
 * Drives proxy classes against an in-process Binder subclass that checks the interface token, logs
 * each transaction's code and flags, and writes a fixed reply for some codes. The tests then check
 * the values that come back and the exact logged sequence of codes and flags. One Service instance
 * is bound to one descriptor. A proxy writing a different token fails inside enforceInterface, and
 * that failure is expected to reach the caller.
 */
package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gms binder proxies (zzg over zza/zzc/zze, and zaa) against a local Binder. */
@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {
    /**
     * Token the first test's Service enforces; the last assertion builds a zzg over a Service
     * expecting "test.IBase" instead.
     */
    private static final String ID_SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Checks the interface token, records code/flags, answers: 1 a string, 2 the flag sent back negated, 6 true, 9 an exception. */
    private static final class Service extends Binder {
        final String descriptor;
        /**
         * Entries are "code/flags" in arrival order, so the assertions check both which codes were
         * sent and in what sequence.
         */
        final List<String> calls = new ArrayList<>();

        Service(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // A token mismatch throws SecurityException here, before anything is logged.
            data.enforceInterface(descriptor);
            // Logged before the null check so that a transaction sent without a reply parcel is
            // still recorded.
            calls.add(code + "/" + flags);
            // With no reply parcel there is nowhere to write a result or an exception, so the call
            // simply counts as handled.
            if (reply == null) return true;
            if (code == 9) {
                // The exception is written into the reply header, so the caller's side rethrows it
                // when it reads the reply.
                reply.writeException(new IllegalStateException("down"));
                return true;
            }
            // Every other code gets a clean header first, so the payload that follows can be read
            // after the header check.
            reply.writeNoException();
            if (code == 1) reply.writeString("id-1");
            // Reads the sent argument as an int and answers its negation: 0 gives 1, anything else
            // gives 0.
            if (code == 2) reply.writeInt(data.readInt() == 0 ? 1 : 0);
            if (code == 6) reply.writeInt(1);
            return true;
        }
    }

    private static final class Base extends zaa {
        Base(IBinder binder) {
            // Uses the same token as the second test's Service, so these calls pass
            // enforceInterface.
            super(binder, "test.IBase");
        }

        String call(int code) throws RemoteException {
            Parcel reply = R(code, G());
            // The string is read before recycle, because the parcel must not be used after it is
            // returned to the pool.
            String answer = reply.readString();
            reply.recycle();
            return answer;
        }

        void callNoReply(int code) throws RemoteException {
            W(code, G());
        }

        void callOneWay(int code) throws RemoteException {
            X(code, G());
        }
    }

    @Test
    public void advertisingIdProxyRoundTrip() throws Exception {
        Service service = new Service(ID_SERVICE);
        zzg proxy = new zzg(service);
        assertEquals("id-1", proxy.O());
        assertTrue(proxy.T6(false));
        assertFalse(proxy.T6(true));
        assertTrue(proxy.n());
        // Four transactions in call order, all sent with flags 0.
        assertEquals(List.of("1/0", "2/0", "2/0", "6/0"), service.calls);
    }

    @Test
    public void baseProxyCallsRepliesAndErrors() throws Exception {
        Service service = new Service("test.IBase");
        Base proxy = new Base(service);
        assertEquals("id-1", proxy.call(1));
        proxy.callNoReply(6);
        proxy.callOneWay(7);
        // Only the call made through callOneWay carries FLAG_ONEWAY; the other two carry 0.
        assertEquals(List.of("1/0", "6/0", "7/" + IBinder.FLAG_ONEWAY), service.calls);
        assertThrows(IllegalStateException.class, () -> proxy.call(9));
        assertThrows(IllegalStateException.class, () -> proxy.callNoReply(9));
        assertThrows(SecurityException.class, () -> new zzg(service).n());
    }
}
