package app.util;

import android.app.Activity;

import ads.Interstitial;

/** Decides when an interstitial ad shows, and hands it to the ad network. */
public final class AdManager {
    /** The chances counted so far; MainActivity keeps it across launches. */
    public static int adsCounter;

    /** Counts a chance and says yes every n-th time. */
    public static boolean shouldShow(int n) {
        adsCounter++;
        return adsCounter % n == 0;
    }

    public static void showInterstitial(Activity activity, String unitId) {
        Interstitial.show(activity, unitId);
    }
}
