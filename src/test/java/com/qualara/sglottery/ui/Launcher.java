package com.qualara.sglottery.ui;

import android.widget.Adapter;

import app.stats.StatsFragment;
import app.sweep.SweepFragment;
import app.toto.sync.TotoFragment;

import com.google.android.material.tabs.TabLayout;
import com.qualara.sglottery.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.ResultsServer;

/**
 * Not a test: stubs/start runs it. Starts the results-server stand-in on the data in stubs/data, then
 * MainActivity under Robolectric, opens each tab as a user would and prints what each page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner set up the Android
        // environment for the test.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A non-zero status tells the calling script that the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ResultsServer server = new ResultsServer(new File("stubs/data"));
        server.useAsProxy();
        MainActivity activity = App.start().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Selecting a tab can create its page and start a fetch, so the looper runs until no
            // page is refreshing before the rows are read.
            App.awaitFetches(activity);
            System.out.println("== Tab " + i + ": " + tabs.getTabAt(i).getText()
                    + (tabs.getTabAt(i).getIcon() != null ? " [icon]" : ""));
            // Only the TOTO, SWEEP and STATS pages have an adapter; the 4D and fifth pages get
            // null, which print skips.
            print(i == 0 ? App.page(activity, TotoFragment.class).adapter
                    : i == 2 ? App.page(activity, SweepFragment.class).adapter
                    : i == 3 ? App.page(activity, StatsFragment.class).adapter : null);
        }
        System.out.println("Data files written to " + MainActivity.externalFilesDir);
        // Stops the HTTP server here because no App rule runs around this test to stop it.
        server.http.stop(0);
    }

    private static void print(Adapter adapter) {
        if (adapter != null) {
            for (String row : App.rows(adapter)) {
                System.out.println("  " + row.replace("\n", "\n  "));
            }
        }
    }
}
