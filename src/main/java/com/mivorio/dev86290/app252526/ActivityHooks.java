package com.mivorio.dev86290.app252526;

import android.app.Activity;

/**
 * Lifecycle hooks the podcast screens call. They count the started screens, so the player knows
 * whether one of them is visible; the app hooks nothing else in.
 */
final class ActivityHooks {
    private static int started;

    private ActivityHooks() {
    }

    static void onCreate(Activity activity) {
    }

    static void onStart() {
        started++;
    }

    static void onResume(Activity activity) {
    }

    static void onPause() {
    }

    static void flushHooks() {
    }

    static void onStop() {
        started--;
    }

    static void handleBackPressed(Activity activity) {
    }

    static boolean isVisible() {
        return started > 0;
    }
}
