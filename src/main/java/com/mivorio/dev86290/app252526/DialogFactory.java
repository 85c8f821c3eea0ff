package com.mivorio.dev86290.app252526;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the podcast screens: the app's name with an OK button.
 */
final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setPositiveButton(R.string.ok, null).create();
    }

    // Nothing in dialog 0 changes between showings.
    static void prepare(Dialog dialog) {
    }
}
