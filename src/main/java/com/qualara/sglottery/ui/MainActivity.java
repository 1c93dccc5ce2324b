/*
 * Sets up the main screen. On create it copies saved settings, text sizes and refresh timestamps
 * from the "QualaraSgLottery" private preferences into static fields of other classes, checks
 * external storage, loads cached data, builds the tabbed pager, queues a subscription to the
 * "android" messaging topic and may show a rate prompt. onStop writes the same static fields back
 * under the same keys, so the load and save key lists must be changed together. A back press only
 * exits when it comes within two seconds of the previous one.
 */
package com.qualara.sglottery.ui;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.beep.BeepManager;
import app.fourd.Draw4D;
import app.fourd.FourDRefreshState;
import app.main.DialogClickListener;
import app.main.MainPagerAdapter;
import app.main.RateDialog;
import app.stats.StatsFragment;
import app.sweep.SweepData;
import app.sweep.SweepPrefs;
import app.sweep.SweepTask;
import app.toto.sync.DrawResult;
import app.toto.sync.TotoData;
import app.toto.sync.TotoResultTask;
import app.util.AdManager;
import app.util.DisplayInfo;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.TopicsSubscriber;
import com.qualara.sglottery.R;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener{
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    public boolean backPressedOnce = false;
    public BeepManager beepManager;

    @Override
    public void onBackPressed() {
        // A second press inside the two-second window falls through to the default behaviour,
        // which finishes the activity.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        // The Handler binds to the main thread's looper, so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set smallest width
        DisplayInfo.smallestWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;
        // Load app preferences
        SharedPreferences preferences = getSharedPreferences("QualaraSgLottery", Context.MODE_PRIVATE);
        Draw4D.multipleMatch = preferences.getBoolean("MultipleMatch", false);
        Draw4D.vertical = preferences.getBoolean("Vertical4D", false);
        Draw4D.colorful = preferences.getBoolean("Colorful4D", true);
        Draw4D.notify = preferences.getBoolean("Notify4D", true);
        SweepPrefs.colorful = preferences.getBoolean("ColorfulSweep", true);
        SweepPrefs.notify = preferences.getBoolean("NotifySweep", true);
        DrawResult.sortAdditional = preferences.getBoolean("SortAdditional", true);
        DrawResult.showPrizeDetails = preferences.getBoolean("ShowPrizeDetails", false);
        DrawResult.colorful = preferences.getBoolean("ColorfulToto", true);
        DrawResult.notify = preferences.getBoolean("NotifyToto", true);
        StatsFragment.selectedDraws = preferences.getString("NumOfDraws", "50");
        TotoData.drawText = preferences.getString("TotoNextDrawDate", "");
        TotoData.drawInfo = preferences.getString("TotoNextDrawPrize", "");
        // Load ad counter only if it has not been loaded
        if (AdManager.adsCounter == 0) AdManager.adsCounter = preferences.getInt("AdsCounter", 0);
        // Load text size
        DrawResult.textSizeDate = preferences.getFloat("TotoTextSizeDate", DisplayInfo.smallestWidthDp >= 600 ? 20 : 17);
        DrawResult.textSize = preferences.getFloat("TotoTextSize", DisplayInfo.smallestWidthDp >= 600 ? 45 : 28);
        Draw4D.textSizeDate = preferences.getFloat("4DTextSizeDate", DisplayInfo.smallestWidthDp >= 600 ? 20 : 17);
        Draw4D.textSizeBig = preferences.getFloat("4DTextSizeBig", DisplayInfo.smallestWidthDp >= 600 ? 45 : 30);
        Draw4D.textSizeSmall = preferences.getFloat("4DTextSizeSmall", DisplayInfo.smallestWidthDp >= 600 ? 35 : 24);
        SweepPrefs.textSizeDate = preferences.getFloat("SweepTextSizeDate", DisplayInfo.smallestWidthDp >= 600 ? 20 : 17);
        SweepPrefs.textSizeBig = preferences.getFloat("SweepTextSizeBig", DisplayInfo.smallestWidthDp >= 600 ? 45 : 30);
        SweepPrefs.textSizeSmall = preferences.getFloat("SweepTextSizeSmall", DisplayInfo.smallestWidthDp >= 600 ? 35 : 24);
        // Load last refresh time
        TotoResultTask.lastFetchTime = preferences.getLong("LastRefreshTimeToto", 0);
        FourDRefreshState.lastFetchTime = preferences.getLong("LastRefreshTime4D", 0);
        SweepTask.lastFetchTime = preferences.getLong("LastRefreshTimeSweep", 0);

        // Set content view to be main
        setContentView(R.layout.activity_main);

        // Check if storage is available
        String storageError = null;
        String state = null;
        // Check whether external or internal storage is available
        try {
            // If this throws, state stays null, so the read-only branch below cannot match.
            state = Environment.getExternalStorageState();
        } catch (RuntimeException e) {
            Log.e(TAG, "Is the SD card visible?", e);
            showAlert("Error", "Required external storage (such as an SD card) is unavailable.");
        }

        File externalStorageDir = null;
        // Exactly one of the three branches runs, and the two error branches each set a message
        // that is shown once below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                externalStorageDir = getExternalFilesDir(null);
            } catch (NullPointerException e) {
                // External storage is unavailable
                Log.e(TAG, "External storage is unavailable");
                storageError = "Required external storage (such as an SD card) is full or unavailable.";
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // External storage is read-only
            Log.e(TAG, "External storage is read-only");
            storageError = "Required external storage (such as an SD card) is unavailable for data storage.";
        }
        else {
            // External storage is unavailable
            Log.e(TAG, "External storage is unavailable");
            storageError = "Required external storage (such as an SD card) is unavailable or corrupted.";
        }
        if (storageError != null) {
            showAlert("Error", storageError);
        }
        // Stays null when storage is not mounted or the directory lookup failed, and it is
        // assigned before the data loads run.
        externalFilesDir = externalStorageDir;
        TotoData.load();
        SweepData.load();
        // The manager reads the beep preference and ringer mode once, here.
        beepManager = new BeepManager(this);

        // Initialising adapter
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Start tab depends on the day of the week
        int startPosition = 0;
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Wednesday, Saturday and Sunday open on tab 1, and every other day opens on tab 0.
        switch (currentDay) {
            case Calendar.WEDNESDAY:
            case Calendar.SATURDAY:
            case Calendar.SUNDAY:
                startPosition = 1;
                break;
        }

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Initiation view pager
        tabLayout.setupWithViewPager(viewPager);
        // Tab bar background
        tabLayout.setBackgroundColor(Color.parseColor("#1c1c1c"));

        // Icon for the fifth tab
        TabLayout.Tab adTab = tabLayout.getTabAt(4);
        // Throws before the icon is set if the tab is not attached to a layout.
        HorizontalScrollView adTabParent = adTab.parent;
        if (adTabParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        adTab.setIcon(AppCompatResources.getDrawable(adTabParent.getContext(), R.drawable.ic_launcher));

        // Start page
        TabLayout.Tab startTab = tabLayout.getTabAt(startPosition);
        // Selecting the tab also moves the linked pager to that page.
        startTab.select();

        // Firebase topics subscriptions
        FirebaseMessaging messaging;
        // The instance is fetched while holding the lock on the FirebaseMessaging class.
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        TopicsSubscriber topicsSubscriber = messaging.topicsSubscriber;
        // Fails at once with a NullPointerException if the subscriber is absent.
        Objects.requireNonNull(topicsSubscriber);
        Log.w("FirebaseMessaging",
                "Format /topics/topic-name is deprecated. Only 'topic-name' should be used in "
                        + "subscribeToTopic" + ".");
        // The topic name is checked against the allowed pattern before anything is queued.
        if (!TopicsSubscriber.TOPIC_NAME_PATTERN.matcher("android").matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + "android"
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        String subscribeOperation = "S!".concat("android");
        synchronized (topicsSubscriber) {
            String pendingOperations;
            // Append the operation to the stored queue of pending topic operations
            synchronized (topicsSubscriber.store) {
                pendingOperations = topicsSubscriber.store.read();
                topicsSubscriber.store.write(pendingOperations + "," + subscribeOperation);
            }
            TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
            Map<Integer, TaskCompletionSource<Void>> pendingTasks = topicsSubscriber.pendingTasks;
            // Counts the entries ahead of the new one. A stored value of "" gives 0, and ",S!a"
            // splits into ["", "S!a"], giving 2 - 1 = 1, so the new task is keyed at nextOperation
            // + 1.
            int queuedCount = TextUtils.isEmpty(pendingOperations) ? 0 : pendingOperations.split(",").length - 1;
            pendingTasks.put(topicsSubscriber.nextOperation + queuedCount, completionSource);
        }
        // Starts processing of the queued topic operations.
        topicsSubscriber.syncTopics();

        // Remind to rate the app
        RateDialog rateDialog = new RateDialog(this);
        rateDialog.title = "If you like this app, please rate us 5 stars. Thank you so much!!!";
        rateDialog.rateButtonLabel = "Rate now";
        rateDialog.laterButtonLabel = "Later";
        rateDialog.neverButtonLabel = "Don't show again";
        rateDialog.marketUrl = "https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName();
        // String.format leaves the URL unchanged because it has no format specifiers, and any
        // extra argument is ignored.
        rateDialog.marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(rateDialog.marketUrl, rateDialog.marketUrlArgument)));
        // Only prompt when a store app can open the link
        if (rateDialog.context.getPackageManager().queryIntentActivities(rateDialog.marketIntent, 0).size() > 0) {
            SharedPreferences ratePreferences =
                    rateDialog.context.getSharedPreferences(rateDialog.preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor rateEditor = ratePreferences.edit();
            // Once "don't show again" is stored, launches stop being counted.
            if (!ratePreferences.getBoolean(rateDialog.dontShowAgainKey, false)) {
                // Each qualifying launch adds one, so the first counted launch stores 1.
                long launchCount = ratePreferences.getLong(rateDialog.launchCountKey, 0) + 1;
                rateEditor.putLong(rateDialog.launchCountKey, launchCount);
                long firstLaunchTime = ratePreferences.getLong(rateDialog.firstLaunchTimeKey, 0);
                // A stored 0 means no first launch was recorded, so the current time is saved as
                // the start.
                if (firstLaunchTime == 0) {
                    firstLaunchTime = System.currentTimeMillis();
                    rateEditor.putLong(rateDialog.firstLaunchTimeKey, firstLaunchTime);
                }
                // Saved before the dialog is shown, so the counts persist even if showing the
                // dialog throws.
                rateEditor.apply();
                // The condition needs both a launch count and elapsed time. For example, with 5
                // launches and 3 days required, the fifth launch at least 3 × 86,400,000 =
                // 259,200,000 ms after the first launch shows the prompt. The long literal keeps
                // the multiplication in long arithmetic.
                if (launchCount >= rateDialog.launchesUntilPrompt
                        && System.currentTimeMillis() >= rateDialog.daysUntilPrompt * 86400000L + firstLaunchTime) {
                    try {
                        rateDialog.showDialog(rateDialog.context, rateEditor, firstLaunchTime);
                    } catch (Exception e) {
                        // Failing to show the rate prompt is ignored
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Runs every time the activity leaves the screen, so edits made on any page are saved
        // then.
        super.onStop();
        // Save app preferences
        SharedPreferences preferences = getSharedPreferences("QualaraSgLottery", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("MultipleMatch", Draw4D.multipleMatch);
        editor.putBoolean("Vertical4D", Draw4D.vertical);
        editor.putBoolean("Colorful4D", Draw4D.colorful);
        editor.putBoolean("ColorfulSweep", SweepPrefs.colorful);
        editor.putBoolean("Notify4D", Draw4D.notify);
        editor.putBoolean("NotifySweep", SweepPrefs.notify);
        editor.putBoolean("SortAdditional", DrawResult.sortAdditional);
        editor.putBoolean("ShowPrizeDetails", DrawResult.showPrizeDetails);
        editor.putBoolean("ColorfulToto", DrawResult.colorful);
        editor.putBoolean("NotifyToto", DrawResult.notify);
        editor.putString("NumOfDraws", StatsFragment.selectedDraws);
        editor.putString("TotoNextDrawDate", TotoData.drawText);
        editor.putString("TotoNextDrawPrize", TotoData.drawInfo);
        // Save ad counter
        editor.putInt("AdsCounter", AdManager.adsCounter);
        // Save text size
        editor.putFloat("TotoTextSizeDate", DrawResult.textSizeDate);
        editor.putFloat("TotoTextSize", DrawResult.textSize);
        editor.putFloat("4DTextSizeDate", Draw4D.textSizeDate);
        editor.putFloat("4DTextSizeBig", Draw4D.textSizeBig);
        editor.putFloat("4DTextSizeSmall", Draw4D.textSizeSmall);
        editor.putFloat("SweepTextSizeDate", SweepPrefs.textSizeDate);
        editor.putFloat("SweepTextSizeBig", SweepPrefs.textSizeBig);
        editor.putFloat("SweepTextSizeSmall", SweepPrefs.textSizeSmall);
        // Save last refresh time
        editor.putLong("LastRefreshTimeToto", TotoResultTask.lastFetchTime);
        editor.putLong("LastRefreshTime4D", FourDRefreshState.lastFetchTime);
        editor.putLong("LastRefreshTimeSweep", SweepTask.lastFetchTime);
        // commit writes synchronously, so the values are stored before onStop returns.
        editor.commit();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected, show respective fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Cancelling the dialog and pressing Done both go to a DialogClickListener bound to this
     * activity.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setOnCancelListener(new DialogClickListener(this))
            .setPositiveButton("Done", new DialogClickListener(this))
            .show();
    }

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and keeps the directory chosen by the latest
     * onCreate.
     */
    public static File externalFilesDir = null;

}
