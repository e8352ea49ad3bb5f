/*
 * Gives each thread its own Random, created the first time that thread calls get.
 */
package app.random;

import java.util.Random;

final class ImplStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
