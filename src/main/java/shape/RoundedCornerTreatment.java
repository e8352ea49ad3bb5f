/*
 * Keeps the radius it was built with in a package-private field for this package's classes. The
 * no-argument constructor leaves the superclass at its default and records -1.
 */
package shape;

/**
 * Material's rounded corner with its radius readable here (material keeps it package-private);
 * -1 when made without one.
 */
public class RoundedCornerTreatment
        extends com.google.android.material.shape.RoundedCornerTreatment {
    final float radius;

    public RoundedCornerTreatment() {
        radius = -1;
    }

    public RoundedCornerTreatment(float radius) {
        super(radius);
        this.radius = radius;
    }
}
