/*
 * Declares three dimension resource ids as public compile-time int constants.
 */
package app.dimens;

/**
 * Dimension resource ids.
 */
public final class DimenIds {

    /**
     * The three values are consecutive integers.
     */
    public static final int dimenFirst = 2131165358;
    public static final int dimenSecond = 2131165359;
    public static final int dimenThird = 2131165360;
}
