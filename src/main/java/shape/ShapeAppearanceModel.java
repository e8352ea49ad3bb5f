/*
 * Describes a shape as four corner treatments, four corner sizes and four edge treatments,
 * assembled through a mutable Builder whose fields the model copies at build time; the model
 * itself exposes only getters. Factories read corner families and sizes either from a
 * shape-appearance style, optionally layered with an overlay, or from view attributes that point
 * at such styles, then hand the values to the Builder's per-corner setters. Derived models come
 * from toBuilder, so withCornerSize and transformCornerSizes leave the original untouched. A
 * Builder setter that takes a treatment can also overwrite that corner's size, so calls that set a
 * size must come after it.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;

public class ShapeAppearanceModel {
    private static final RelativeCornerSize FULL_CORNER_SIZE = new RelativeCornerSize(0.5f);
    /**
     * Package-private so the Builder's copy constructor can read them directly; the shown code
     * assigns them only in the two constructors.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    /**
     * Matches a fresh Builder: factory default treatments for every corner and edge, and
     * zero-pixel absolute sizes.
     */
    public ShapeAppearanceModel() {
        topLeftCorner = ShapeTreatmentFactory.createCornerTreatment();
        topRightCorner = ShapeTreatmentFactory.createCornerTreatment();
        bottomRightCorner = ShapeTreatmentFactory.createCornerTreatment();
        bottomLeftCorner = ShapeTreatmentFactory.createCornerTreatment();
        topLeftCornerSize = new AbsoluteCornerSize(0);
        topRightCornerSize = new AbsoluteCornerSize(0);
        bottomRightCornerSize = new AbsoluteCornerSize(0);
        bottomLeftCornerSize = new AbsoluteCornerSize(0);
        topEdge = ShapeTreatmentFactory.createEdgeTreatment();
        rightEdge = ShapeTreatmentFactory.createEdgeTreatment();
        bottomEdge = ShapeTreatmentFactory.createEdgeTreatment();
        leftEdge = ShapeTreatmentFactory.createEdgeTreatment();
    }

    /**
     * Copies references only, so a built model and its Builder share the same treatment and size
     * objects, while later Builder setter calls replace Builder fields without touching this
     * model.
     */
    private ShapeAppearanceModel(Builder builder) {
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomRightCorner = builder.bottomRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        topEdge = builder.topEdge;
        rightEdge = builder.rightEdge;
        bottomEdge = builder.bottomEdge;
        leftEdge = builder.leftEdge;
    }

    /**
     * Starts from the same defaults as the model's no-argument constructor.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads the given appearance style, and the overlay when it is non-zero, with corners that set
     * no size defaulting to zero pixels.
     */
    public static Builder builder(
            Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
        return builderWithDefaultCornerSize(
                context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
    }

    private static Builder builderWithDefaultCornerSize(
            Context context,
            int shapeAppearanceResId,
            int shapeAppearanceOverlayResId,
            int defaultCornerSize) {
        return builderFromStyle(
                context,
                shapeAppearanceResId,
                shapeAppearanceOverlayResId,
                new AbsoluteCornerSize(defaultCornerSize));
    }

    private static Builder builderFromStyle(
            Context context,
            int shapeAppearanceResId,
            int shapeAppearanceOverlayResId,
            CornerSize defaultCornerSize) {
        Context c = context;
        int appearanceStyleResId = shapeAppearanceResId;
        // With an overlay, the base appearance becomes the theme of a wrapper context and the
        // overlay is the style that is read, so attributes the overlay leaves unset are filled
        // from the base appearance; with no overlay the base style is read directly from the
        // caller's context.
        if (shapeAppearanceOverlayResId != 0) {
            c = new ContextThemeWrapper(context, shapeAppearanceResId);
            appearanceStyleResId = shapeAppearanceOverlayResId;
        }

        TypedArray a = c.obtainStyledAttributes(appearanceStyleResId, R.styleable.ShapeAppearance);
        try {
            // Each corner's family falls back to the shared cornerFamily, which itself defaults to
            // 0 when the style sets none.
            int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
            int cornerFamilyTopLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            int cornerFamilyTopRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            int cornerFamilyBottomRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            int cornerFamilyBottomLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
            // Sizes cascade the same way: defaultCornerSize, then cornerSize, then the per-corner
            // attribute. For example cornerSize of 8dp with cornerSizeTopLeft of 50% gives
            // top-left a relative 0.5 and the other three corners 8dp converted to pixels.
            CornerSize cornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
            CornerSize cornerSizeTopLeft = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
            CornerSize cornerSizeTopRight = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
            CornerSize cornerSizeBottomRight =
                    getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
            CornerSize cornerSizeBottomLeft =
                    getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
            // Each two-argument setter installs the family's treatment and then the size, so the
            // size read from the style wins over any size the treatment carries.
            return new Builder()
                    .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                    .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                    .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
                    .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
        } finally {
            // Runs after the Builder has been filled with plain values, so recycling here cannot
            // affect the returned Builder, and it also runs when a read throws.
            a.recycle();
        }
    }

    public static Builder builderFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        return builderFromAttributes(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    public static Builder builderFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            int defaultCornerSize) {
        return builderFromAttributes(
                context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    /**
     * Only the two style references are taken from the view attributes; every shape value then
     * comes from those styles through builderFromStyle.
     */
    public static Builder builderFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            CornerSize defaultCornerSize) {
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
        // A missing reference yields 0, and a zero overlay makes builderFromStyle read the base
        // style alone.
        int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
        int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
        // Recycled before builderFromStyle opens its own TypedArray, since only the two ids are
        // needed.
        a.recycle();
        return builderFromStyle(
                context,
                shapeAppearanceResId,
                shapeAppearanceOverlayResId,
                defaultCornerSize);
    }

    private static CornerSize getCornerSize(
            TypedArray a, int index, CornerSize defaultValue) {
        TypedValue value = a.peekValue(index);
        // peekValue gives null when the attribute is absent, so the caller's fallback from the
        // cascade is used.
        if (value == null) {
            return defaultValue;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            return new AbsoluteCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        } else {
            return defaultValue;
        }
    }

    public EdgeTreatment getBottomEdge() {
        return bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return bottomRightCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return rightEdge;
    }

    public EdgeTreatment getTopEdge() {
        return topEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return topRightCornerSize;
    }

    public boolean isRoundRect(RectF bounds) {
        // Edges must be instances of exactly EdgeTreatment, not a subclass, which is why
        // getClass().equals is used instead of instanceof.
        boolean isTopEdge =
                leftEdge.getClass().equals(EdgeTreatment.class)
                        && rightEdge.getClass().equals(EdgeTreatment.class)
                        && topEdge.getClass().equals(EdgeTreatment.class)
                        && bottomEdge.getClass().equals(EdgeTreatment.class);
        // Sizes are resolved against the given bounds and compared with float equality, so a
        // relative size and an absolute size only match when they resolve to the identical value.
        float cornerSize = topLeftCornerSize.getCornerSize(bounds);
        boolean cornerSizesAreEqual =
                topRightCornerSize.getCornerSize(bounds) == cornerSize
                        && bottomLeftCornerSize.getCornerSize(bounds) == cornerSize
                        && bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
        // Corners, unlike edges, are checked with instanceof, so subclasses of
        // RoundedCornerTreatment also pass; a cut or other corner type makes the result false.
        boolean isSupportedCornerFamily =
                (topRightCorner instanceof RoundedCornerTreatment)
                        && (topLeftCorner instanceof RoundedCornerTreatment)
                        && (bottomRightCorner instanceof RoundedCornerTreatment)
                        && (bottomLeftCorner instanceof RoundedCornerTreatment);
        return isTopEdge && cornerSizesAreEqual && isSupportedCornerFamily;
    }

    /**
     * Starts a Builder holding this model's current references, so edits build a new model and
     * leave this one as it is.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Replaces all four sizes with one absolute value while keeping the corner and edge
     * treatments; for example 16f gives four absolute corners of 16.
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * All four corners receive the same CornerSize instance.
     */
    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * The operator is called once per corner on the current sizes, in the order top-left,
     * top-right, bottom-left, bottom-right; treatments and edges carry over unchanged.
     */
    public ShapeAppearanceModel transformCornerSizes(CornerSizeUnaryOperator op) {
        return toBuilder()
                .setTopLeftCornerSize(op.apply(getTopLeftCornerSize()))
                .setTopRightCornerSize(op.apply(getTopRightCornerSize()))
                .setBottomLeftCornerSize(op.apply(getBottomLeftCornerSize()))
                .setBottomRightCornerSize(op.apply(getBottomRightCornerSize()))
                .build();
    }

    /**
     * Functional interface for use with {@link #transformCornerSizes(CornerSizeUnaryOperator)} that
     * applies an operation to a corner size and returns the result.
     */
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Mutable counterpart of the model; every setter returns this for chaining, and build copies
     * the current fields into a new model each time it is called.
     */
    public static final class Builder {
        private CornerTreatment topLeftCorner;
        private CornerTreatment topRightCorner;
        private CornerTreatment bottomRightCorner;
        private CornerTreatment bottomLeftCorner;
        private CornerSize topLeftCornerSize;
        private CornerSize topRightCornerSize;
        private CornerSize bottomRightCornerSize;
        private CornerSize bottomLeftCornerSize;
        private EdgeTreatment topEdge;
        private EdgeTreatment rightEdge;
        private EdgeTreatment bottomEdge;
        private EdgeTreatment leftEdge;

        public Builder() {
            topLeftCorner = ShapeTreatmentFactory.createCornerTreatment();
            topRightCorner = ShapeTreatmentFactory.createCornerTreatment();
            bottomRightCorner = ShapeTreatmentFactory.createCornerTreatment();
            bottomLeftCorner = ShapeTreatmentFactory.createCornerTreatment();
            topLeftCornerSize = new AbsoluteCornerSize(0);
            topRightCornerSize = new AbsoluteCornerSize(0);
            bottomRightCornerSize = new AbsoluteCornerSize(0);
            bottomLeftCornerSize = new AbsoluteCornerSize(0);
            topEdge = ShapeTreatmentFactory.createEdgeTreatment();
            rightEdge = ShapeTreatmentFactory.createEdgeTreatment();
            bottomEdge = ShapeTreatmentFactory.createEdgeTreatment();
            leftEdge = ShapeTreatmentFactory.createEdgeTreatment();
        }

        /**
         * Copies references from an existing model, the starting point used by toBuilder.
         */
        public Builder(ShapeAppearanceModel shapeAppearanceModel) {
            topLeftCorner = shapeAppearanceModel.topLeftCorner;
            topRightCorner = shapeAppearanceModel.topRightCorner;
            bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
            bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;
            topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
            topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
            bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
            bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;
            topEdge = shapeAppearanceModel.topEdge;
            rightEdge = shapeAppearanceModel.rightEdge;
            bottomEdge = shapeAppearanceModel.bottomEdge;
            leftEdge = shapeAppearanceModel.leftEdge;
        }

        // Size carried by a rounded or cut corner treatment, -1 for any other kind.
        private static float getEdgeSize(CornerTreatment corner) {
            if (corner instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment) corner).radius;
            }
            if (corner instanceof CutCornerTreatment) {
                return ((CutCornerTreatment) corner).size;
            }
            return -1;
        }

        public Builder setTopLeftCornerSize(float topLeftCornerSize) {
            return setTopLeftCornerSize(new AbsoluteCornerSize(topLeftCornerSize));
        }

        public Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
            this.topLeftCornerSize = topLeftCornerSize;
            return this;
        }

        /**
         * The treatment is set first, possibly overwriting the size from its own radius or cut
         * size, and the explicit size then replaces it.
         */
        public Builder setTopRightCorner(
                int cornerFamily, CornerSize topRightCornerSize) {
            return setTopRightCorner(ShapeTreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopRightCornerSize(topRightCornerSize);
        }

        /**
         * When getEdgeSize reports a size, it replaces the current top-right size as an absolute
         * value; for example a rounded treatment with radius 12 leaves topRightCornerSize as an
         * absolute 12, while a treatment of another type keeps the earlier size.
         */
        public Builder setTopRightCorner(CornerTreatment topRightCorner) {
            this.topRightCorner = topRightCorner;
            float rightCornerRadius = getEdgeSize(topRightCorner);
            if (rightCornerRadius != -1) {
                setTopRightCornerSize(rightCornerRadius);
            }
            return this;
        }

        public Builder setTopRightCornerSize(float topRightCornerSize) {
            this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
            return this;
        }

        public Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
            this.topRightCornerSize = topRightCornerSize;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a separate model with the Builder's current
         * references.
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Each corner gets its own AbsoluteCornerSize built from the float.
         */
        public Builder setAllCornerSizes(float cornerSize) {
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Stores one shared CornerSize for all four corners, unlike the float overload.
         */
        public Builder setAllCornerSizes(CornerSize cornerSize) {
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize);
        }

        public Builder setBottomLeftCorner(
                int cornerFamily, CornerSize bottomLeftCornerSize) {
            return setBottomLeftCorner(ShapeTreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomLeftCornerSize(bottomLeftCornerSize);
        }

        /**
         * Same rule as setTopRightCorner: a rounded or cut treatment also overwrites the
         * bottom-left size.
         */
        public Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
            this.bottomLeftCorner = bottomLeftCorner;
            float leftCornerRadius = getEdgeSize(bottomLeftCorner);
            if (leftCornerRadius != -1) {
                setBottomLeftCornerSize(leftCornerRadius);
            }
            return this;
        }

        public Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
            return this;
        }

        public Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
            this.bottomLeftCornerSize = bottomLeftCornerSize;
            return this;
        }

        /**
         * Same order as the other two-argument corner setters, so the explicit size is the one
         * kept.
         */
        public Builder setBottomRightCorner(
                int cornerFamily, CornerSize bottomRightCornerSize) {
            return setBottomRightCorner(ShapeTreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomRightCornerSize(bottomRightCornerSize);
        }

        /**
         * Same rule as setTopRightCorner: a rounded or cut treatment also overwrites the
         * bottom-right size.
         */
        public Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
            this.bottomRightCorner = bottomRightCorner;
            float rightCornerRadius = getEdgeSize(bottomRightCorner);
            if (rightCornerRadius != -1) {
                setBottomRightCornerSize(rightCornerRadius);
            }
            return this;
        }

        public Builder setBottomRightCornerSize(float bottomRightCornerSize) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
            return this;
        }

        public Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
            this.bottomRightCornerSize = bottomRightCornerSize;
            return this;
        }

        /**
         * Treatment first, then size, so the explicit size is the one kept.
         */
        public Builder setTopLeftCorner(
                int cornerFamily, CornerSize topLeftCornerSize) {
            return setTopLeftCorner(ShapeTreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopLeftCornerSize(topLeftCornerSize);
        }

        /**
         * Same rule as setTopRightCorner: a rounded or cut treatment also overwrites the top-left
         * size.
         */
        public Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
            this.topLeftCorner = topLeftCorner;
            float leftCornerRadius = getEdgeSize(topLeftCorner);
            if (leftCornerRadius != -1) {
                setTopLeftCornerSize(leftCornerRadius);
            }
            return this;
        }
    }
}
