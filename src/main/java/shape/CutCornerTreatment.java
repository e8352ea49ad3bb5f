/*
 * Keeps the size it was built with in a package-private field that other classes of this package
 * can read. The no-argument constructor leaves the superclass at its default.
 */
package shape;

/**
 * Material's cut corner with its size readable here (material keeps it package-private); -1 when
 * made without one.
 */
public class CutCornerTreatment extends com.google.android.material.shape.CutCornerTreatment {
    final float size;

    public CutCornerTreatment() {
        size = -1;
    }

    public CutCornerTreatment(float size) {
        super(size);
        this.size = size;
    }
}
