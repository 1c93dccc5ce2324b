/*
 * Rebuilds the sweep draws from the saved data file. load parses each line into a SweepPrefs and
 * keys it by its date text in byDate, whose reverse ordering keeps the newest first. It then
 * copies the map's values into list, which the page reads by position. latest keeps the newest
 * draw's timestamp, and getFromParam gives the first key.
 */
package app.sweep;

import app.util.DisplayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/** The sweep draws held, newest first. */
public final class SweepData {
    /**
     * Fixed-width yyyyMMdd keys sort as text in date order, so reversing the order puts the latest
     * date first; a key read again replaces the earlier entry.
     */
    public static final TreeMap<String, SweepPrefs> byDate = new TreeMap<String, SweepPrefs>(Collections.<String>reverseOrder());
    public static final List<SweepPrefs> list = new ArrayList<SweepPrefs>();
    public static String latest = "";

    /** The `from` that the sweep servers take: the newest draw held, or nothing. */
    public static String getFromParam() {
        return byDate.isEmpty() ? "" : byDate.firstKey();
    }

    /** Reads back the draws that SweepTask wrote to sweep_1.0.dat. */
    public static void load() {
        for (String line : DisplayInfo.readLines("sweep_1.0.dat")) {
            // Each line must carry ten tab-separated fields: the date key, then nine |-separated
            // prize groups, one for each tier.
            String[] segs = line.split("\t");
            List<Vector<String>> parts = new ArrayList<Vector<String>>();
            for (int i = 1; i < segs.length; i++) {
                parts.add(DisplayInfo.split(segs[i], "|"));
            }
            SweepPrefs sp = new SweepPrefs(DisplayInfo.displayDate(segs[0]));
            sp.firstA = parts.get(0).get(0);
            sp.firstB = parts.get(0).get(1);
            sp.secondA = parts.get(1).get(0);
            sp.secondB = parts.get(1).get(1);
            sp.thirdA = parts.get(2).get(0);
            sp.thirdB = parts.get(2).get(1);
            // For tiers four to nine the group's first item is its heading; remove(0) takes it
            // out, so the Vector that is left holds just that tier's numbers.
            sp.fourthHead = parts.get(3).remove(0);
            sp.fourthList = parts.get(3);
            sp.fifthHead = parts.get(4).remove(0);
            sp.fifthList = parts.get(4);
            sp.sixthHead = parts.get(5).remove(0);
            sp.sixthList = parts.get(5);
            sp.seventhHead = parts.get(6).remove(0);
            sp.seventhList = parts.get(6);
            sp.eighthHead = parts.get(7).remove(0);
            sp.eighthList = parts.get(7);
            sp.ninthHead = parts.get(8).remove(0);
            sp.ninthList = parts.get(8);
            byDate.put(segs[0], sp);
        }
        // Cleared and refilled from the map, so the list follows byDate's order and holds each
        // date once.
        list.clear();
        list.addAll(byDate.values());
        if (list.size() > 0) {
            latest = list.get(0).timestamp;
        }
    }
}
