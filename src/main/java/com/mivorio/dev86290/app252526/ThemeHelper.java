package com.mivorio.dev86290.app252526;

import android.app.Activity;

/**
 * Applies a screen's theme after its views are set.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    // The manifest theme is the only one the app has, so there is nothing to change here.
    static void apply(Activity activity) {
    }
}
