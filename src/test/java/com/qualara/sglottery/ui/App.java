package com.qualara.sglottery.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;

import androidx.fragment.app.Fragment;

import app.sweep.SweepData;
import app.sweep.SweepFragment;
import app.toto.sync.TotoData;
import app.toto.sync.TotoFragment;
import app.util.AdManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ResultsServer;

/**
 * Starts MainActivity under Robolectric as its users start it, and reads what its pages show. As a
 * test rule, it runs the results-server stand-in, as this JVM's HTTP proxy, on a copy of stubs/data.
 */
public final class App extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public ResultsServer server;

    @Override
    protected void before() throws IOException {
        folder.create();
        for (String name : new String[] {"ajp.txt", "toto.txt", "sweep.txt"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(folder.getRoot(), name).toPath());
        }
        server = new ResultsServer(folder.getRoot());
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.http.stop(0);
        folder.delete();
    }

    /** Adds lines to the server's copy of a data file. */
    public void append(String file, String lines) throws IOException {
        try (FileWriter out = new FileWriter(new File(folder.getRoot(), file), true)) {
            out.write(lines);
        }
    }

    /** Starts the app in a fresh process on a device with its storage mounted; lets the first fetches finish. */
    public static ActivityController<MainActivity> start() {
        TotoData.draws.clear();
        TotoData.drawList.clear();
        SweepData.byDate.clear();
        SweepData.list.clear();
        AdManager.adsCounter = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitFetches(controller.get());
        return controller;
    }

    /** Runs the main looper until no page is fetching. */
    public static void awaitFetches(MainActivity activity) {
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (fetching(activity) && System.currentTimeMillis() < end && sleep());
    }

    private static boolean fetching(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TotoFragment && ((TotoFragment) fragment).refreshing
                    || fragment instanceof SweepFragment && ((SweepFragment) fragment).refreshing) {
                return true;
            }
        }
        return false;
    }

    private static boolean sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The page of that class, once it has been opened. */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static List<String> rows(Adapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }
}
