package app.resids;

public final class LayoutIds {
    public static final int layoutFirst;
    public static final int layoutSecond;
    public static final int layoutThird;

    static {
        layoutFirst = 2130968627;
        layoutSecond = 2130969111;
        layoutThird = 2130969312;
    }
}
