package c3;

import b3.a0_2;

import app.util.d_2;

public abstract class b_2 extends a0_2 {
    private b_2() {}

    /**
     * The marker argument is never read; it only selects this public constructor.
     */
    public b_2(d_2 defaultConstructorMarker) {
        this();
    }
}
