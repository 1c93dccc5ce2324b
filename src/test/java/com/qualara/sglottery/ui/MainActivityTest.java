/*
 * Drives MainActivity under Robolectric through the App rule, which serves a fresh copy of the
 * stub data to each test, and checks how the main screen behaves from start to exit. Most tests
 * start the app with App.start, which first clears the shared draw lists and the ad counter, so
 * draws loaded by one test do not carry into the next. Preferences are written with commit before
 * a start so the activity reads them, and the main looper is idled after clicks so that posted
 * work has run before the checks.
 */
package com.qualara.sglottery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.beep.BeepManager;
import app.fourd.Draw4D;
import app.fourd.FourDRefreshState;
import app.main.RateDialog;
import app.stats.StatsFragment;
import app.sweep.SweepPrefs;
import app.sweep.SweepTask;
import app.toto.sync.DrawResult;
import app.toto.sync.TotoData;
import app.toto.sync.TotoResultTask;
import app.util.AdManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualara.sglottery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public App app = new App();

    @Test
    public void startShowsFiveTabsTheDaysTabAndSubscribes() {
        MainActivity activity = App.start().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Five tabs that match MainPagerAdapter.TITLES; the fifth has an empty title and carries
        // an icon instead.
        assertEquals(5, tabs.getTabCount());
        String[] titles = {"TOTO", "4D", "SWEEP", "STATS", ""};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertNotNull(tabs.getTabAt(4).getIcon());
        // The expected start page depends on today: 4D on Wednesday, Saturday and Sunday,
        // otherwise TOTO, so the test works it out from the same calendar.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean drawDay = day == Calendar.WEDNESDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertEquals(drawDay ? 1 : 0, tabs.getSelectedTabPosition());
        assertEquals(drawDay ? 1 : 0, activity.viewPager.getCurrentItem());
        // Reads back the topics recorded on the messaging instance; the start must have subscribed
        // to the android topic.
        assertTrue(FirebaseMessaging.getInstance(FirebaseApp.getInstance()).topicsSubscriber.topics.contains("android"));
    }

    @Test
    public void storageAlertDoneOrCancelClosesTheApp() {
        for (boolean done : new boolean[] {true, false}) {
            // Storage reported as removed before the activity is built, so the start shows the
            // storage alert.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            // Built directly, because App.start would set the storage back to mounted.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            App.awaitFetches(activity);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Required external storage (such as an SD card) is unavailable or corrupted.",
                    shadowOf(alert).getMessage().toString());
            // The alert alone must not close the app; only its button or a cancel does.
            assertFalse(activity.isFinishing());
            if (done) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                alert.cancel();
            }
            // Lets any posted work run before the check that finish was called.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void settingsSurviveStopAndTheNextStart() {
        ActivityController<MainActivity> first = App.start();
        Draw4D.multipleMatch = true;
        Draw4D.vertical = true;
        Draw4D.colorful = false;
        Draw4D.notify = false;
        SweepPrefs.colorful = false;
        SweepPrefs.notify = false;
        DrawResult.sortAdditional = false;
        DrawResult.showPrizeDetails = true;
        DrawResult.colorful = false;
        DrawResult.notify = false;
        StatsFragment.selectedDraws = "20";
        TotoData.drawText = "Next";
        TotoData.drawInfo = "Prize";
        // App.start sets the counter back to zero, so reading 7 after the second start shows that
        // it was saved and loaded.
        AdManager.adsCounter = 7;
        // Sizes 1 to 8 in the order that the check below reads them back, so sizes[i] must equal i
        // + 1.
        DrawResult.textSizeDate = 1;
        DrawResult.textSize = 2;
        Draw4D.textSizeDate = 3;
        Draw4D.textSizeBig = 4;
        Draw4D.textSizeSmall = 5;
        SweepPrefs.textSizeDate = 6;
        SweepPrefs.textSizeBig = 7;
        SweepPrefs.textSizeSmall = 8;
        // Fetched just now, so the next start fetches nothing
        long now = System.currentTimeMillis();
        // Three different times, now, now + 1 and now + 2, so mixing up any two of the saved times
        // fails the checks.
        TotoResultTask.lastFetchTime = now;
        FourDRefreshState.lastFetchTime = now + 1;
        SweepTask.lastFetchTime = now + 2;
        // The first activity is paused and stopped, not destroyed, before the second start reads
        // the settings back.
        first.pause().stop();
        App.start();
        assertTrue(Draw4D.multipleMatch && Draw4D.vertical && !Draw4D.colorful && !Draw4D.notify);
        assertTrue(!SweepPrefs.colorful && !SweepPrefs.notify);
        assertTrue(!DrawResult.sortAdditional && DrawResult.showPrizeDetails && !DrawResult.colorful && !DrawResult.notify);
        assertEquals("20", StatsFragment.selectedDraws);
        assertEquals("Next", TotoData.drawText);
        assertEquals("Prize", TotoData.drawInfo);
        assertEquals(7, AdManager.adsCounter);
        float[] sizes = {DrawResult.textSizeDate, DrawResult.textSize, Draw4D.textSizeDate, Draw4D.textSizeBig,
                Draw4D.textSizeSmall, SweepPrefs.textSizeDate, SweepPrefs.textSizeBig, SweepPrefs.textSizeSmall};
        for (int i = 0; i < sizes.length; i++) {
            // A delta of 0, so each size must come back exactly.
            assertEquals(i + 1, sizes[i], 0);
        }
        assertEquals(now, TotoResultTask.lastFetchTime);
        assertEquals(now + 1, FourDRefreshState.lastFetchTime);
        assertEquals(now + 2, SweepTask.lastFetchTime);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = App.start().get();
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // Waits past the two-second window, so the first press has expired and the next press
        // counts as a new first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        // This press only opens a new window; the one after it, made within the window, finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingATabShowsItsPage() {
        MainActivity activity = App.start().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select();
        // Lets the pager settle on the chosen page before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        // App.page finds the StatsFragment among the activity's fragments, and isVisible needs it
        // to be added and shown.
        assertTrue(App.page(activity, StatsFragment.class).isVisible());
    }

    @Test
    public void beepIsReadiedOnlyWithThePreferenceOnAndTheRingerNormal() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so it is in place before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_play_beep", true).commit();
        // The device can play any sound
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = App.start().get();
        assertTrue(activity.beepManager.beepEnabled);
        assertNotNull(activity.beepManager.mediaPlayer);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A new BeepManager reads the ringer mode afresh: with the ringer silent the beep is off,
        // even though the preference is on.
        assertFalse(new BeepManager(activity).beepEnabled);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_play_beep", false).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With the preference off and the ringer normal, no player is prepared.
        assertNull(new BeepManager(activity).mediaPlayer);
    }

    @Test
    public void ratePromptWaitsForLaunchesAndDaysAndItsButtonsAct() {
        Application app = RuntimeEnvironment.getApplication();
        // Used only for its default key names and thresholds, so the test writes the same
        // preferences that the activity's prompt reads.
        RateDialog keys = new RateDialog(app);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.qualara.sglottery"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registers an activity for the store link, so starting it resolves under Robolectric and
        // the started intent can be checked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        SharedPreferences rate = app.getSharedPreferences(keys.preferencesName, Context.MODE_PRIVATE);
        // Four days back, one more than the default daysUntilPrompt of 3.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 86400000L;
        // Enough launches but not enough days, then enough days but not enough launches: no prompt
        rate.edit().putLong(keys.launchCountKey, keys.launchesUntilPrompt - 1).commit();
        // This start sees a launch count one short of the default of 5, and no dialog may show.
        App.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The count goes back to 0 with the first launch four days back: enough days, but too few
        // launches.
        rate.edit().putLong(keys.launchCountKey, 0).putLong(keys.firstLaunchTimeKey, fourDaysAgo).commit();
        App.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int button : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Cleared each round, so the don't-show flag left by an earlier button does not
            // suppress this prompt; a count of exactly 5 with four days passed brings it up.
            rate.edit().clear().putLong(keys.launchCountKey, keys.launchesUntilPrompt).putLong(keys.firstLaunchTimeKey, fourDaysAgo).commit();
            MainActivity activity = App.start().get();
            // Clicks the chosen button of the rate prompt, the latest dialog shown.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (button == DialogInterface.BUTTON_NEUTRAL) {
                // Later resets the count to 0; the default of -1 tells a missing key apart from a
                // reset one.
                assertEquals(0, rate.getLong(keys.launchCountKey, -1));
                assertFalse(rate.getBoolean(keys.dontShowAgainKey, false));
            } else {
                assertTrue(rate.getBoolean(keys.dontShowAgainKey, false));
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only the rate button starts an activity, the store link; the other two start none,
            // so started is null.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? market.getData() : null, started == null ? null : started.getData());
            // Clears the recorded dialogs, so the next round finds its own prompt.
            ShadowAlertDialog.reset();
        }
    }
}
