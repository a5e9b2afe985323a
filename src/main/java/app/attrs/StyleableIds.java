package app.attrs;

/**
 * Attribute ids of two styleables and the indices of their attributes.
 */
public final class StyleableIds {

    /*
     * Index of declared attribute
     */
    public static final int indexZero = 0;
    public static final int indexOne = 1;

    /**
     * Indices restart at 0 for styleableAttrs, so indexTwo and indexThree reuse the values of
     * indexZero and indexOne.
     */
    public static final int indexTwo = indexZero;
    public static final int indexThree = indexOne;
    public static final int indexFour = 2;
    public static final int indexFive = 3;
    public static final int indexSix = 4;
    public static final int indexSeven = 5;
    /**
     * 6 is the last slot of the seven-entry styleableAttrs.
     */
    public static final int indexEight = 6;

    /*
     * Attributes indexed by indexZero and indexOne.
     */
    public static final int[] layoutAttrs = {
        2130969110, 2130969482
    };
    /*
     * Attributes indexed by indexTwo to indexEight.
     */
    public static final int[] styleableAttrs = {
        16842931, 2130969120, 2130969121, 2130969122,
        2130969171, 2130969181, 2130969182
    };

}
