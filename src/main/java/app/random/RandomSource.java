/*
 * Abstract source of random ints. Its DEFAULT instance forwards each nextInt() call to one shared
 * implementation, a ThreadLocalRandomSource, so callers can use DEFAULT without picking an
 * implementation.
 */
package app.random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource {
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);
    private static final RandomSource implementation = new ThreadLocalRandomSource();

    public static final RandomSource getImplementation() {
        return implementation;
    }

    public abstract int nextInt();

    public static final class DefaultRandom extends RandomSource implements Serializable {
        private DefaultRandom() {
        }

        @Override
        public int nextInt() {
            return RandomSource.getImplementation().nextInt();
        }

        public DefaultRandom(DefaultConstructorMarker marker) {
            this();
        }
    }
}
