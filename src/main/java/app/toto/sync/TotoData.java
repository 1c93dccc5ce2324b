package app.toto.sync;

import app.util.DisplayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/** The TOTO draws held, newest first, and the next draw's date text and prize. */
public final class TotoData {
    public static final TreeMap<String, DrawResult> draws = new TreeMap<String, DrawResult>(Collections.<String>reverseOrder());
    public static final List<DrawResult> drawList = new ArrayList<DrawResult>();
    public static String latestDraw = "";
    public static String drawText = "";
    public static String drawInfo = "";

    /** The `from` that the results servers take: the newest draw held, or nothing. */
    public static String currentFromDate() {
        return draws.isEmpty() ? "" : draws.firstKey();
    }

    /** Reads back the draws that TotoResultTask wrote to sgtoto_1.1.dat. */
    public static void load() {
        for (String line : DisplayInfo.readLines("sgtoto_1.1.dat")) {
            String[] sections = line.split("\t", -1);
            String[] data = sections[0].split(",");
            Vector<String> numbers = new Vector<String>(Arrays.asList(data).subList(1, data.length - 1));
            draws.put(data[0], new DrawResult(numbers, data[data.length - 1], DisplayInfo.displayDate(data[0]), data[0],
                    sections[1], sections[2]));
        }
        drawList.clear();
        drawList.addAll(draws.values());
        if (drawList.size() > 0) {
            latestDraw = drawList.get(0).dateKey;
        }
    }
}
