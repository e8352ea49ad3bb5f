/*
 * Abstract base whose only reachable constructor takes a DefaultConstructorMarker. Subclasses such
 * as HandlerContext must pass one, even if it is null.
 */
package c3;

import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class HandlerDispatcher extends MainCoroutineDispatcher {
    private HandlerDispatcher() {}

    /**
     * The marker argument is never read; it only selects this public constructor.
     */
    public HandlerDispatcher(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
