/*
 * Ends the given activity from either dialog callback, so pressing any button or cancelling the
 * dialog both close the app; which button was pressed is ignored.
 */
package app.main;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the app when its dialog is done or cancelled. */
public class DialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * The activity that both callbacks finish, set once when the listener is built.
     */
    public final Activity activity;

    public DialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
