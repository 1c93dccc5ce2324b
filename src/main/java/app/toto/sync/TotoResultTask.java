/*
 * Downloads lottery draw data on a background thread and merges it into the static store in
 * TotoData, then reports the outcome on the UI thread through the owning TotoFragment.
 * doInBackground first refreshes the next-draw header (drawInfo, drawText) when its date has
 * arrived, then fetches result lines, applies #MESSAGE and #DELETE directives, parses draws into
 * DrawResult objects and rewrites the whole store to a file. It returns a Boolean that
 * onPostExecute reads together with errorMessage, message and previousDraw to pick a toast and
 * decide whether to redraw the list. The static lastFetchTime throttles all instances to one
 * successful fetch per minute.
 */
package app.toto.sync;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.StatsFragment;
import app.util.AdManager;
import app.util.DisplayInfo;

import com.qualara.sglottery.ui.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class TotoResultTask extends AsyncTask {
    /**
     * Shared by every task and set only after a results download succeeds, so a failed attempt
     * does not start the one-minute wait.
     */
    public static long lastFetchTime;

    public TotoFragment fragment;
    /**
     * Keys of TotoData.draws are yyyyMMdd strings; this parses incoming keys and builds today's
     * key for the checkExisting test.
     */
    public SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd");
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
    /**
     * Non-null when all three result servers fail or parsing throws; onPostExecute then shows the
     * failure toast and skips the success handling.
     */
    public String errorMessage;
    /**
     * Text from the last #MESSAGE line in the response; earlier ones are overwritten.
     */
    public String message;
    public boolean checkExisting;

    /**
     * Snapshot of drawText taken before the header fetch, so onPostExecute can redraw the list
     * when only the header changed.
     */
    public String previousDraw;

    public TotoResultTask(TotoFragment TotoFragment) {
        super();
        errorMessage = null;
        message = null;
        checkExisting = false;
        this.fragment = TotoFragment;
    }

    /**
     * With checkExisting true, the results download is skipped once today's draw already has both
     * extra sections filled in.
     */
    public TotoResultTask(TotoFragment TotoFragment, boolean checkExisting) {
        super();
        errorMessage = null;
        message = null;
        this.checkExisting = checkExisting;
        this.fragment = TotoFragment;
    }

    @Override
    public Object doInBackground(Object... params) {
        // Runs within 60 s of the last successful fetch return false before any network call or
        // change to previousDraw.
        if ((System.currentTimeMillis() - lastFetchTime) < 60 * 1000) {
            return false;
        }

        previousDraw = TotoData.drawText;

        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            String today = dayFormat.format(new Date());
            boolean nextDrawDue = true;
            // An empty drawText, or a date that fails to parse, leaves nextDrawDue true, so the
            // header is fetched.
            if (TotoData.drawText.length() > 0) {
                try {
                    String s1 = TotoData.drawText;
                    // Keeps only the text between the first and second comma, which must parse as
                    // dd MMM yyyy.
                    if (s1.contains(",")) {
                        s1 = s1.substring(s1.indexOf(",") + 1).trim();
                    }
                    if (s1.contains(",")) {
                        s1 = s1.substring(0, s1.indexOf(",")).trim();
                    }
                    s1 = dayFormat.format(new SimpleDateFormat("dd MMM yyyy").parse(s1));
                    // Both sides are fixed-width yyyyMMdd strings, so string order equals date
                    // order; the header is refetched once its draw date is today or past.
                    nextDrawDue = s1.compareTo(today) <= 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (nextDrawDue) {
                // Try each server in turn until one answers without an error.
                String s1 = DisplayInfo.fetch("http://results-a.example/ajp?v=A1.4");
                if (s1.startsWith("ERROR")) {
                    s1 = DisplayInfo.fetch("http://results-b.example/ajp?v=A1.4");
                }
                if (s1.startsWith("ERROR")) {
                    s1 = DisplayInfo.fetch("http://results-c.example/ajp?v=A1.4");
                }
                if (!s1.startsWith("ERROR")) {
                    // Needs at least two lines: the first becomes drawInfo and the second
                    // drawText; a shorter reply leaves both unchanged.
                    String[] toto = s1.split("\n");
                    if (toto.length > 1) {
                        TotoData.drawInfo = toto[0].trim();
                        TotoData.drawText = toto[1].trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check comes after the header fetch, so even when it returns false the header may
        // have changed and onPostExecute can still redraw the list.
        if (checkExisting) {
            String today = dateKeyFormat.format(new Date());
            DrawResult itemResult = TotoData.draws.get(today);
            if (itemResult != null && itemResult.extraB.trim().length() > 0 && itemResult.extraA.trim().length() > 0) {
                return false;
            }
        }

        boolean hasNew = false;
        boolean hasDeleted = false;

        HashMap<String, DrawResult> resultMap = new HashMap<String, DrawResult>();
        try {
            // Servers are tried in the order b, a, c, unlike the header fetch above; only the last
            // error text is kept in errorMessage.
            String url = "http://results-b.example/atoto?v=A1.4&from=" + TotoData.currentFromDate();
            String toto = DisplayInfo.fetch(url);
            if (toto.startsWith("ERROR")) {
                toto = DisplayInfo.fetch("http://results-a.example/atoto?v=A1.4&from=" + TotoData.currentFromDate());
            }
            if (toto.startsWith("ERROR")) {
                toto = DisplayInfo.fetch("http://results-c.example/atoto?v=A1.4&from=" + TotoData.currentFromDate());
            }
            if (toto.startsWith("ERROR")) {
                errorMessage = toto;
            } else {
                lastFetchTime = System.currentTimeMillis();
                String[] lines = toto.split("\n");
                for (String s : lines) {
                    if (s.startsWith("#MESSAGE")) {
                        message = s.substring("#MESSAGE".length()).trim();
                    } else if (s.startsWith("#DELETE")) {
                        String dateKey = s.substring("#DELETE".length()).trim();
                        DrawResult o = TotoData.draws.remove(dateKey);
                        if (o != null) {
                            hasDeleted = true;
                        }
                    } else if (!s.startsWith("#")) {
                        // Either this marker or a tab separates the number list from the two extra
                        // sections; with fewer than three sections both extras stay empty.
                        s = s.replace("????", "\t");
                        String[] sections = s.split("\t");
                        String othersA = "";
                        String othersB = "";
                        if (sections.length >= 3) {
                            othersA = sections[1];
                            othersB = sections[2];
                        }
                        String[] data = sections[0].split(",");
                        // Expects dateKey, six numbers and an additional number, so data[7]
                        // exists; lines with fewer fields are ignored.
                        if (data.length >= 8) {
                            String dateKey = data[0];
                            // A key not yet in the store counts as new even though the store is
                            // only updated after the loop.
                            if (!TotoData.draws.containsKey(dateKey)) {
                                hasNew = true;
                            }
                            String date = displayDateFormat.format(dateKeyFormat.parse(dateKey));
                            int p = 1;
                            Vector<String> v1 = new Vector<String>();
                            for (int i = 0; i < 6; i++) {
                                String num;
                                // One-digit numbers get a leading zero, so 7 becomes 07; empty
                                // fields are left out, so a draw can hold fewer than six numbers.
                                if (data[p].length() == 1) {
                                    num = "0" + data[p];
                                    v1.add(num);
                                } else if (data[p].length() > 0) {
                                    num = data[p];
                                    v1.add(num);
                                }
                                p++;
                            }
                            // After six increments p is 7, the additional number, padded the same
                            // way.
                            String additional = data[p];
                            if (additional.length() == 1) {
                                additional = "0" + additional;
                            }
                            resultMap.put(dateKey, new DrawResult(v1, additional, date, dateKey, othersA, othersB));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "ERROR: " + e;
        }
        // Parsed draws replace entries with the same key; drawList is rebuilt from the map so the
        // two stay in step.
        if (resultMap.size() > 0 || hasDeleted) {
            TotoData.draws.putAll(resultMap);
            TotoData.drawList.clear();
            TotoData.drawList.addAll(TotoData.draws.values());

            if (TotoData.drawList.size() > 0) {
                // latestDraw is whatever draws.values() yields first, so it depends on the map's
                // iteration order.
                TotoData.latestDraw = TotoData.drawList.get(0).dateKey;
            }
            File extDir = MainActivity.externalFilesDir;
            if (extDir != null) {
                String directory = extDir.getAbsolutePath();
                if (TotoData.drawList != null && TotoData.drawList.size() > 0) {
                    PrintWriter out = null;
                    try {
                        // The file is rewritten from the whole map each time, with one encoded
                        // line per draw in the same layout the server sends.
                        out = new PrintWriter(directory + "/sgtoto_1.1.dat");

                        Iterator<String> iterator = TotoData.draws.keySet().iterator();
                        int count = 0;
                        while (iterator.hasNext()) {
                            String dateKey = iterator.next();
                            DrawResult itemResult = TotoData.draws.get(dateKey);
                            String result = dateKey + "," + DisplayInfo.join(itemResult.numbers, ",") + "," + itemResult.additional + "\t" + itemResult.extraA + "\t" + itemResult.extraB;
                            out.println(DisplayInfo.encode(result));
                            // The check runs after printing and before count++, so at most 2082
                            // lines are written.
                            if (count > 2080) {
                                break;
                            }
                            count++;
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
            return hasNew;
        } else {
            return false;
        }
    }

    @Override
    public void onPostExecute(Object object) {
        // Both code paths in doInBackground return a Boolean, which is true only when a previously
        // unknown draw key arrived.
        Boolean b = (Boolean) object;

        super.onPostExecute(b);
        try {
            if (message != null) {
                Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                if (v != null) {
                    v.setGravity(Gravity.CENTER);
                }
                toast.show();
            }

            if (errorMessage != null) {
                Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), "Cannot get new TOTO results", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                if (v != null) {
                    v.setGravity(Gravity.CENTER);
                }
                toast.show();
            } else {
                // New draws invalidate any computed stats, may show an interstitial ad and refresh
                // the list.
                if (b) {
                    if (StatsFragment.instance != null) {
                        StatsFragment.instance.clearStats();
                    }
                    if (AdManager.shouldShow(2)) {
                        AdManager.showInterstitial(fragment.getActivity(), "YOUR_AD_UNIT_ID");
                    }
                    Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), "Got new TOTO results.\nGood luck!!!", Toast.LENGTH_SHORT);
                    TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                    if (v != null) {
                        v.setGravity(Gravity.CENTER);
                    }
                    toast.show();

                    fragment.adapter.notifyDataSetChanged();
                } else if (!previousDraw.equals(TotoData.drawText)) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // This runs outside the try, so the refresh spinner is stopped and swipe-to-refresh
        // re-enabled even when a toast or cast throws.
        fragment.refreshing = false;
        if (fragment.swipeRefresh != null) {
            fragment.swipeRefresh.setRefreshing(false);
            fragment.swipeRefresh.setEnabled(true);
        }
    }
}
