/*
 * Makes corners from this package's subclasses, so their sizes stay readable, and makes plain
 * edges. Every corner family other than CUT gives a rounded corner. Both kinds of corner are made
 * without a size, so their field reads -1.
 */
package shape;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;

/**
 * Default treatments (rounded corners, straight edges), as material's package-private
 * MaterialShapeUtils makes them.
 */
final class ShapeTreatmentFactory {
    static CornerTreatment createCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    static CornerTreatment createCornerTreatment(int cornerFamily) {
        return cornerFamily == CornerFamily.CUT ? new CutCornerTreatment() : createCornerTreatment();
    }

    static EdgeTreatment createEdgeTreatment() {
        return new EdgeTreatment();
    }
}
