package app.sweep;

import java.util.Vector;

/** One sweep draw: its first three prizes and the six lists of lesser prizes; and the SWEEP page's settings. */
public final class SweepPrefs {
    public static boolean colorful;
    public static boolean notify;
    public static float textSizeDate;
    public static float textSizeBig;
    public static float textSizeSmall;

    /** The draw's date as the list shows it, dd/MM/yyyy and the day. */
    public final String date;
    /** The draw's date key, yyyyMMdd. */
    public final String timestamp;
    public String firstA, firstB, secondA, secondB, thirdA, thirdB;
    public String fourthHead, fifthHead, sixthHead, seventhHead, eighthHead, ninthHead;
    public Vector<String> fourthList, fifthList, sixthList, seventhList, eighthList, ninthList;

    public SweepPrefs(String date) {
        this.date = date;
        this.timestamp = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
    }
}
