/*
 * Holds two arrays of integer attribute identifiers and constants naming positions within them,
 * for code that reads attribute values by index.
 */
package attrs;

public final class ShapeAttrIds {
    public static final int[] SHAPE_APPEARANCE_ATTRS = new int[]{2130969059, 2130969380};
    public static final int SHAPE_APPEARANCE_INDEX = 0;
    public static final int SHAPE_APPEARANCE_OVERLAY_INDEX = 1;
    public static final int[] SHAPE_ATTRS = new int[]{
            16842931,
            2130969072,
            2130969073,
            2130969074,
            2130969119,
            2130969128,
            2130969129
    };

    /**
     * Positions 0 through 6 cover every entry of SHAPE_ATTRS, which has seven elements.
     */
    public static final int ATTR_INDEX_0 = 0;
    public static final int ATTR_INDEX_1 = 1;
    public static final int ATTR_INDEX_2 = 2;
    public static final int ATTR_INDEX_3 = 3;
    public static final int ATTR_INDEX_4 = 4;
    public static final int ATTR_INDEX_5 = 5;
    public static final int ATTR_INDEX_6 = 6;
}
