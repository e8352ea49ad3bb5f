package c3;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Runs each block by posting it to the given Handler. An instance that does not invoke immediately
 * holds a twin that does and shares the same handler.
 */
public final class a_2 extends b_2 {
    private final Handler handler;
    private final boolean invokeImmediately;
    private final String name;
    private final a_2 immediateDispatcher;

    @Override
    public a_2 getImmediate() {
        return immediateDispatcher;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash go only by handler identity, so an instance and its immediate twin
        // count as equal.
        return other instanceof a_2
                && ((a_2) other).handler == handler;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(handler);
    }

    @Override
    public String toString() {
        String name = toStringInternalImpl();
        if (name == null) {
            name = this.name;
            if (name == null) name = handler.toString();
            // The ".immediate" suffix is added only when toStringInternalImpl() returns null.
            if (invokeImmediately) name = name + ".immediate";
        }
        return name;
    }

    private a_2(Handler handler, String name,
                boolean invokeImmediately) {
        super(null);
        this.handler = handler;
        this.name = name;
        this.invokeImmediately = invokeImmediately;
        // An immediate instance is its own twin. Otherwise a twin is built with invokeImmediately
        // true, and that constructor stops here, so there is only one level of recursion.
        _immediate = invokeImmediately ? this : null;
        a_2 immediate = _immediate;
        if (immediate == null) {
            immediate = new a_2(handler, name, true);
            _immediate = immediate;
            Unit r = Unit.INSTANCE;
        }
        this.immediateDispatcher = immediate;
    }

    private volatile a_2 _immediate;

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        handler.post(block);
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        // Instances that do not invoke immediately always return true.
        return !invokeImmediately || !kotlin.jvm.internal.Intrinsics.areEqual(Looper.myLooper(),
                handler.getLooper());
    }

    public a_2(Handler handler, String name) {
        this(handler, name, false);
    }

    // Bit 2 of the mask drops the given name.
    public a_2(Handler handler, String name, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(handler, (mask & 2) != 0 ? null : name);
    }
}
