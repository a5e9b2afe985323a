package app.resids;

public final class StringIds {
    public static final int stringFirst;
    public static final int stringSecond;

    static {
        stringFirst = 2131165302;
        stringSecond = 2131165303;
    }
}
