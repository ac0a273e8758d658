/* Stand-in for Unity Ads (an ad service, not rebuilt): shows nothing, counts and logs each ad. */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static boolean ready;
    /** How many ads were shown in this process. */
    public static int shownCount;

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        ready = true;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity, String placementId) {
        shownCount++;
        Log.i("UnityAds", "ad shown: " + placementId);
    }
}
