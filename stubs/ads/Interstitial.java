// Stand-in for the ad network, which isn't rebuilt here: an interstitial is a plain placeholder
// dialog that names the ad unit.
package ads;

import android.app.Activity;
import android.app.AlertDialog;

public final class Interstitial {
    public static void show(Activity activity, String unitId) {
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("Ad placeholder for " + unitId)
                .setPositiveButton("Close", null)
                .show();
    }
}
