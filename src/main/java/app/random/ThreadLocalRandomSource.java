package app.random;

import java.util.Random;

import app.util.f_2;

public final class ThreadLocalRandomSource extends BaseRandomSource {
    private final ImplStorage storage = new ImplStorage();

    @Override
    public Random getRandom() {
        // The cast requires the storage to hold a Random.
        Object random = this.storage.get();
        f_2.d(random, "implStorage.get()");
        return (Random)random;
    }
}
