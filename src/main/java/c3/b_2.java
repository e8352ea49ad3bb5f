package c3;

import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class b_2 extends MainCoroutineDispatcher {
    private b_2() {}

    /**
     * The marker argument is never read; it only selects this public constructor.
     */
    public b_2(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
