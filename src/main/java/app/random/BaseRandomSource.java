/*
 * Makes nextInt draw from whatever Random the subclass supplies, asking for it again on every
 * call.
 */
package app.random;

import java.util.Random;

public abstract class BaseRandomSource extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
