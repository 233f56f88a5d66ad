package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ads SDK, which is not served here: it keeps the calls MainActivity
 * makes and never loads an ad, so nothing can be shown.
 */
public class Appodeal {

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean canShow(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        return false;
    }
}
