package app.fourd;

/** The 4D page's settings, which MainActivity loads and saves. This part of the program holds no 4D screen. */
public final class Draw4D {
    public static boolean multipleMatch;
    public static boolean vertical;
    public static boolean colorful;
    public static boolean notify;
    public static float textSizeDate;
    public static float textSizeBig;
    public static float textSizeSmall;
}
