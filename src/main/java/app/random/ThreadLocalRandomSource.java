/*
 * Random source behind RandomSource.DEFAULT. It returns the Random held in an ImplStorage on each
 * call and fails if that storage yields null.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomSource extends BaseRandomSource {
    private final ImplStorage storage = new ImplStorage();

    @Override
    public Random getRandom() {
        Random random = this.storage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
