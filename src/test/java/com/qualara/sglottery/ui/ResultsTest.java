/*
 * Robolectric tests that start MainActivity and check the TOTO, SWEEP and stats tabs against the
 * App rule's local results server. They check the rows each tab's adapter shows, which hosts were
 * asked and in what order, and which toasts and dialogs appear. Each test reaches a fragment
 * through App.page or open() and waits with App.awaitFetches before reading rows. Tests that fetch
 * again first zero the task's static lastFetchTime, since a refresh right after a fetch sends no
 * request. Server data is changed by appending lines to toto.txt or sweep.txt.
 */
package com.qualara.sglottery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.stats.StatsFragment;
import app.sweep.SweepFragment;
import app.sweep.SweepTask;
import app.toto.sync.TotoFragment;
import app.toto.sync.TotoResultTask;

import com.google.android.material.tabs.TabLayout;
import com.qualara.sglottery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Expected TOTO adapter text: first the next draw's date and estimated prize, then the three
     * served draws, newest first, each as date and weekday over six numbers and the one after '+'.
     */
    private static final List<String> TOTO_ROWS = Arrays.asList(
            "Next Draw: Thu, 17 Dec 2026, 6.30pm\nEstimated $2,400,000",
            "14/12/2026 Mon\n04 05 06 16 27 28 + 36",
            "10/12/2026 Thu\n03 04 06 24 33 38 + 14",
            "07/12/2026 Mon\n05 10 21 26 35 42 + 04");

    @Rule
    public App app = new App();

    /**
     * Selecting a tab by index starts that page's fetch, which must finish before the page is
     * looked up and its rows read; the tests use index 2 for SWEEP and 3 for stats.
     */
    private static <T extends Fragment> T open(MainActivity activity, int tab, Class<T> page) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        App.awaitFetches(activity);
        return App.page(activity, page);
    }

    @Test
    public void totoTabShowsTheServersDrawsPassingOverAFailingServer() {
        // Every request to this host gets an error body, so the app has to move on to another
        // host.
        app.server.failingHost = "results-b.example";
        // Seeds the saved ads counter before launch, so the launch's new results find a count
        // already at 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("QualaraSgLottery", Context.MODE_PRIVATE)
                .edit().putInt("AdsCounter", 1).commit();
        MainActivity activity = App.start().get();
        TotoFragment toto = App.page(activity, TotoFragment.class);
        assertEquals(TOTO_ROWS, App.rows(toto.adapter));
        // The failing host appears first in the request log, so it was tried before results-a
        // answered.
        assertTrue(app.server.requests.indexOf("results-b.example/atoto") < app.server.requests.indexOf("results-a.example/atoto"));
        assertTrue(ShadowToast.showedToast("Got new TOTO results.\nGood luck!!!"));
        // The second time new results came: an interstitial
        assertEquals("Advertisement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A second refresh within a minute asks nothing
        int asked = app.server.requests.size();
        // No reset of lastFetchTime here, so this refresh falls within the wait after the launch
        // fetch and must add no request.
        toto.refresh(new TotoResultTask(toto));
        App.awaitFetches(activity);
        assertEquals(asked, app.server.requests.size());
    }

    @Test
    public void totoDeleteAndMessageLinesTakeEffect() throws Exception {
        MainActivity activity = App.start().get();
        TotoFragment toto = App.page(activity, TotoFragment.class);
        // The server passes on every '#' line: #DELETE drops the 10 Dec draw (TOTO_ROWS index 2)
        // and #MESSAGE is expected as a toast.
        app.append("toto.txt", "#DELETE 20261210\n#MESSAGE Draw of 10 Dec withdrawn\n");
        TotoResultTask.lastFetchTime = 0;
        toto.refresh(new TotoResultTask(toto));
        App.awaitFetches(activity);
        assertEquals(Arrays.asList(TOTO_ROWS.get(0), TOTO_ROWS.get(1), TOTO_ROWS.get(3)), App.rows(toto.adapter));
        assertTrue(ShadowToast.showedToast("Draw of 10 Dec withdrawn"));
    }

    @Test
    public void openingTheTotoTabSkipsTheFetchOnlyWhenTodaysDrawIsComplete() throws Exception {
        // Adds a line keyed with today's date, so the saved results hold today's draw.
        app.append("toto.txt", new SimpleDateFormat("yyyyMMdd").format(new Date()) + ",1,2,3,4,5,6,7\tGroup 1\tGroup 2\n");
        MainActivity activity = App.start().get();
        TotoFragment toto = App.page(activity, TotoFragment.class);
        TotoResultTask.lastFetchTime = 0;
        // The task built with true stands for opening the tab; it must skip the fetch, so
        // results-b stays at its single launch request.
        toto.refresh(new TotoResultTask(toto, true));
        App.awaitFetches(activity);
        assertEquals(1, Collections.frequency(app.server.requests, "results-b.example/atoto"));
        TotoResultTask.lastFetchTime = 0;
        // A plain refresh fetches even when today's draw is present, raising the count to 2.
        toto.refresh(new TotoResultTask(toto));
        App.awaitFetches(activity);
        assertEquals(2, Collections.frequency(app.server.requests, "results-b.example/atoto"));
    }

    @Test
    public void withNoServerAnsweringTheTabsSaySo() {
        // Stops the HTTP server, so no host answers either tab.
        app.server.http.stop(0);
        MainActivity activity = App.start().get();
        // Without an answer the TOTO list holds just one row.
        assertEquals(1, App.rows(App.page(activity, TotoFragment.class).adapter).size());
        open(activity, 2, SweepFragment.class);
        assertTrue(ShadowToast.showedToast("Cannot get new TOTO results"));
        assertTrue(ShadowToast.showedToast("Cannot get new SWEEP results"));
    }

    @Test
    public void sweepTabShowsTheServersDrawsPassingOverAFailingServer() {
        app.server.failingHost = "sweep-1.example";
        SweepFragment sweep = open(App.start().get(), 2, SweepFragment.class);
        List<String> rows = App.rows(sweep.adapter);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("09/12/2026 Wed\n1st 8078612 $2,000,000\n2nd 6718312 $500,000\n"
                + "3rd 1044345 $250,000\nJackpot $10,000: 3197897 1129905 "));
        assertTrue(rows.get(0).contains("\nDelight $20: 8408101 4035581 9838783 5469193 4351419 9132723 7029864 2199051 1021808"));
        assertTrue(rows.get(1).startsWith("02/12/2026 Wed\n"));
        // From sweep-1's first request to the end of the log, only sweep-1 then sweep-2 appear, so
        // sweep-3 is never asked once sweep-2 answers.
        assertEquals(Arrays.asList("sweep-1.example/asweep", "sweep-2.example/asweep"), app.server.requests.subList(
                app.server.requests.indexOf("sweep-1.example/asweep"), app.server.requests.size()));
        assertTrue(ShadowToast.showedToast("Got new SWEEP results.\nGood luck!!!"));
    }

    @Test
    public void sweepDeleteMessageAndShortLinesTakeEffect() throws Exception {
        MainActivity activity = App.start().get();
        SweepFragment sweep = open(activity, 2, SweepFragment.class);
        // Deletes the 02 Dec draw and adds a 20261216 line that must yield no row, so only 09 Dec
        // remains.
        app.append("sweep.txt", "#DELETE 20261202\n#MESSAGE Sweep news\n20261216,1|$1^2|$2^3|$3^A|1^B|1^C|1^D|1^E|1^F|1\n");
        SweepTask.lastFetchTime = 0;
        sweep.refresh();
        App.awaitFetches(activity);
        List<String> rows = App.rows(sweep.adapter);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("09/12/2026 Wed\n"));
        assertTrue(ShadowToast.showedToast("Sweep news"));
    }

    @Test
    public void savedResultsShowOnTheNextLaunch() {
        ActivityController<MainActivity> first = App.start();
        List<String> sweepRows = App.rows(open(first.get(), 2, SweepFragment.class).adapter);
        first.pause().stop().destroy();
        int asked = app.server.requests.size();
        MainActivity activity = App.start().get();
        assertEquals(TOTO_ROWS, App.rows(App.page(activity, TotoFragment.class).adapter));
        assertEquals(sweepRows, App.rows(open(activity, 2, SweepFragment.class).adapter));
        // The second launch shows the saved rows of both tabs without sending any request.
        assertEquals(asked, app.server.requests.size());
        assertTrue(new File(activity.getExternalFilesDir(null), "sgtoto_1.1.dat").exists());
    }

    @Test
    public void statsCountTheLatestDrawsAndCountAfreshOnNewResults() throws Exception {
        MainActivity activity = App.start().get();
        TotoFragment toto = App.page(activity, TotoFragment.class);
        StatsFragment stats = open(activity, 3, StatsFragment.class);
        List<String> rows = App.rows(stats.adapter);
        // One row per number 1 to 49, so index n-1 holds number n, for example index 2 holds "03".
        assertEquals(49, rows.size());
        // Only main numbers count: 04 is main on 14 and 10 Dec and additional on 7 Dec, giving 2;
        // 03 is only on 10 Dec, giving 1.
        assertEquals(Arrays.asList("03: 1", "04: 2", "07: 0"), Arrays.asList(rows.get(2), rows.get(3), rows.get(6)));
        app.append("toto.txt", "20261217,4,7,8,9,11,12,13\tGroup 1\tGroup 2\n");
        TotoResultTask.lastFetchTime = 0;
        toto.refresh(new TotoResultTask(toto));
        App.awaitFetches(activity);
        // The new 17 Dec draw, whose main numbers include 4 and 7, raises 04 to 3 and 07 to 1.
        assertEquals(Arrays.asList("04: 3", "07: 1"), Arrays.asList(App.rows(stats.adapter).get(3), App.rows(stats.adapter).get(6)));
        StatsFragment.selectedDraws = "2";
        stats.clearStats();
        // Counting only the two latest draws (17 and 14 Dec): 04 is in both, giving 2, and 03 is
        // in neither, giving 0.
        assertEquals(Arrays.asList("03: 0", "04: 2"), App.rows(stats.adapter).subList(2, 4));
    }
}
