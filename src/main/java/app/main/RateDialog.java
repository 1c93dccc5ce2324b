/*
 * Holds the prompt's texts, the store intent, the SharedPreferences key names and the launch and
 * day thresholds as public fields that the caller fills in before calling showDialog. showDialog
 * builds an AlertDialog with three buttons whose listeners write through the editor the caller
 * passes in. Whether the prompt should appear at all is decided by the caller.
 */
package app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/** The prompt to rate the app, shown by MainActivity once enough launches and days have passed. */
public class RateDialog {
    public Context context;
    public String title;
    public String rateButtonLabel;
    public String laterButtonLabel;
    public String neverButtonLabel;
    public String marketUrl;
    public String marketUrlArgument = "";
    /**
     * Started as it stands by the rate button; the listener reads this field when the button is
     * clicked, not when the dialog is built, so it must be set by then.
     */
    public Intent marketIntent;
    public String preferencesName = "RateDialog";
    public String dontShowAgainKey = "DontShowAgain";
    public String launchCountKey = "LaunchCount";
    public String firstLaunchTimeKey = "FirstLaunchTime";
    public int launchesUntilPrompt = 5;
    public int daysUntilPrompt = 3;

    public RateDialog(Context context) {
        this.context = context;
    }

    /** Rate opens the store and asks no more; Later counts the launches and days afresh; the third asks no more. */
    public void showDialog(final Context context, final SharedPreferences.Editor editor, long firstLaunchTime) {
        new AlertDialog.Builder(context)
                .setMessage(title)
                .setPositiveButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the store starts, so the flag is in place even if
                        // startActivity throws because no activity handles the intent.
                        editor.putBoolean(dontShowAgainKey, true).apply();
                        context.startActivity(marketIntent);
                    }
                })
                .setNeutralButton(laterButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the count back to zero and restarts the day clock at now, so both
                        // the launch and the day thresholds must be reached again before the next
                        // prompt.
                        editor.putLong(launchCountKey, 0).putLong(firstLaunchTimeKey, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(neverButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean(dontShowAgainKey, true).apply();
                    }
                })
                .show();
    }
}
