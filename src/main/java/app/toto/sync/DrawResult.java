/*
 * Pairs the TOTO page's static settings with one draw's data in final fields: its main numbers,
 * its additional number, the date as shown and its yyyyMMdd key, plus two extra texts.
 */
package app.toto.sync;

import java.util.Vector;

/** One TOTO draw, and the TOTO page's settings. */
public final class DrawResult {
    public static boolean sortAdditional;
    public static boolean showPrizeDetails;
    public static boolean colorful;
    public static boolean notify;
    public static float textSizeDate;
    public static float textSize;

    public final Vector<String> numbers;
    public final String additional;
    public final String date;
    /**
     * The yyyyMMdd key under which TotoData's map holds the draw; date holds the form the list
     * shows.
     */
    public final String dateKey;
    public final String extraA;
    public final String extraB;

    public DrawResult(Vector<String> numbers, String additional, String date, String dateKey, String extraA, String extraB) {
        this.numbers = numbers;
        this.additional = additional;
        this.date = date;
        this.dateKey = dateKey;
        this.extraA = extraA;
        this.extraB = extraB;
    }
}
