/*
 * A coroutine dispatcher that always posts blocks to an Android Handler. Whether a block runs
 * inline depends only on isDispatchNeeded. Each normal instance builds an immediate twin on the
 * same handler; getImmediate returns that twin, and an immediate instance returns itself. toString
 * prefers the base class's internal name, then the given name, then the handler's own string.
 */
package c3;

import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Runs each block by posting it to the given Handler. An instance that does not invoke immediately
 * holds a twin that does and shares the same handler.
 */
public final class HandlerContext extends HandlerDispatcher {
    private final Handler handler;
    private final boolean invokeImmediately;
    private final String name;
    private final HandlerContext immediateDispatcher;

    @Override
    public HandlerContext getImmediate() {
        return immediateDispatcher;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash go only by handler identity, so an instance and its immediate twin
        // count as equal.
        return other instanceof HandlerContext
                && ((HandlerContext) other).handler == handler;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(handler);
    }

    @Override
    public String toString() {
        // A non-null name from the base class is returned as it is.
        String name = toStringInternalImpl();
        if (name == null) {
            name = this.name;
            if (name == null) name = handler.toString();
            // The ".immediate" suffix is added only when toStringInternalImpl() returns null.
            if (invokeImmediately) name = name + ".immediate";
        }
        return name;
    }

    private HandlerContext(Handler handler, String name,
                           boolean invokeImmediately) {
        // Passes the marker to the base's only public constructor; its value is not read.
        super(null);
        this.handler = handler;
        this.name = name;
        this.invokeImmediately = invokeImmediately;
        // An immediate instance is its own twin. Otherwise a twin is built with invokeImmediately
        // true, and that constructor stops here, so there is only one level of recursion.
        _immediate = invokeImmediately ? this : null;
        // _immediate is volatile, so it is read once into a local.
        HandlerContext immediate = _immediate;
        if (immediate == null) {
            immediate = new HandlerContext(handler, name, true);
            _immediate = immediate;
        }
        this.immediateDispatcher = immediate;
    }

    private volatile HandlerContext _immediate;

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // Posts even on an immediate instance. Running a block inline happens only when
        // isDispatchNeeded has returned false.
        handler.post(block);
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        // Instances that do not invoke immediately always return true.
        return !invokeImmediately || !kotlin.jvm.internal.Intrinsics.areEqual(Looper.myLooper(),
                handler.getLooper());
    }

    public HandlerContext(Handler handler, String name) {
        this(handler, name, false);
    }

    // Bit 2 of the mask drops the given name.
    public HandlerContext(Handler handler, String name, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // With mask 2 the name becomes null, so toString falls back to the handler's string.
        this(handler, (mask & 2) != 0 ? null : name);
    }
}
