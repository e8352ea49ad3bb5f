/*
 * Builds shape models from Material styles and from the builder, and reads back corner treatments
 * and sizes against a 100 by 40 rectangle. The style builder takes a base style and an overlay,
 * where 0 means no overlay. Sizes in dp scale with the display density, so the expected 4 dp is
 * computed from the display metrics, not written in pixels.
 */
package shape;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.RectF;

import com.google.android.material.R;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.RelativeCornerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ShapeAppearanceModel from material styles (base + overlay) and from the builder. */
@RunWith(RobolectricTestRunner.class)
public class ShapeAppearanceModelTest {
    /**
     * The short side is 40, so relative sizes resolve against 40: 0.5 gives 20 and 0.25 gives 10.
     */
    private static final RectF BOUNDS = new RectF(0, 0, 100, 40);

    @Test
    public void shapeFromStylesAndBuilder() {
        Context context = RuntimeEnvironment.getApplication();
        float fourDp = 4 * context.getResources().getDisplayMetrics().density;
        ShapeAppearanceModel small =
                ShapeAppearanceModel.builder(context, R.style.ShapeAppearance_MaterialComponents_SmallComponent, 0).build();
        assertTrue(small.getBottomLeftCorner() instanceof RoundedCornerTreatment);
        assertEquals(fourDp, small.getTopRightCornerSize().getCornerSize(BOUNDS), 0);
        // All four corners rounded at the same size make a round rect; the cut top-left corner
        // below breaks it.
        assertTrue(small.isRoundRect(BOUNDS));

        // The overlay's family wins; the base's size fills the gap; a per-corner family beats the shared one.
        ShapeAppearanceModel cut = ShapeAppearanceModel.builder(context,
                R.style.ShapeAppearance_MaterialComponents_SmallComponent, R.style.ShapeAppearanceOverlay_TopLeftCut).build();
        assertTrue(cut.getTopLeftCorner() instanceof CutCornerTreatment);
        assertTrue(cut.getBottomRightCorner() instanceof RoundedCornerTreatment);
        assertEquals(fourDp, cut.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);
        assertFalse(cut.isRoundRect(BOUNDS));

        // A fraction is a size relative to the shorter side: a cut corner at 50% of 40px.
        ShapeAppearanceModel chipCut = ShapeAppearanceModel.builder(context,
                R.style.ShapeAppearanceOverlay_MaterialComponents_Chip, R.style.ShapeAppearanceOverlay_Cut).build();
        assertTrue(chipCut.getBottomLeftCorner() instanceof CutCornerTreatment);
        assertEquals(20f, chipCut.getBottomLeftCornerSize().getCornerSize(BOUNDS), 0);

        // A treatment carrying a size sets that corner's size; a size set afterwards wins.
        ShapeAppearanceModel built = chipCut.toBuilder()
                .setTopRightCorner(new CutCornerTreatment(6f))
                .setBottomLeftCorner(CornerFamily.ROUNDED, new RelativeCornerSize(0.25f))
                .setTopLeftCorner(new RoundedCornerTreatment(3f)).setTopLeftCornerSize(5f).build();
        // The CutCornerTreatment built with 6 gave top right a size of 6. Top left got 3 from its
        // treatment but then 5 from the later setTopLeftCornerSize, and bottom right keeps the 20
        // of the chip cut.
        assertEquals(6f, built.getTopRightCornerSize().getCornerSize(BOUNDS), 0);
        assertTrue(built.getBottomLeftCorner() instanceof RoundedCornerTreatment);
        assertEquals(10f, built.getBottomLeftCornerSize().getCornerSize(BOUNDS), 0);
        assertEquals(5f, built.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);
        assertEquals(20f, built.getBottomRightCornerSize().getCornerSize(BOUNDS), 0);
        // withCornerSize returns a model with every corner at 7, read here at top right.
        assertEquals(7f, built.withCornerSize(7f).getTopRightCornerSize().getCornerSize(BOUNDS), 0);
    }
}
