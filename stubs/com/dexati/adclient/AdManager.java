/*
 * Both readiness checks return false, and the other calls do nothing.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the outside ad SDK, which can't be had here: only the members the app calls. No ad
 * is ever ready, so the app never reaches the show calls.
 */
public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isExitAdReady(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }
}
