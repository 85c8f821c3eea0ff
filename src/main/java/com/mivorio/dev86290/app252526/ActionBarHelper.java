package com.mivorio.dev86290.app252526;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar setup shared by the screens. A screen's index is its place in activity_classes,
 * which also picks its title from activity_titles.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    // -1 when the activity is not listed.
    static int getActivityIndex(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        String name = activity.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            if (name.equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    // The app name stands in for an unlisted screen.
    static String getActivityName(Context context, int activityIndex) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        return activityIndex >= 0 && activityIndex < titles.length ? titles[activityIndex] : context.getString(R.string.app_name);
    }

    static void setHomeAsUp(ActionBar actionBar, boolean up) {
        actionBar.setDisplayHomeAsUpEnabled(up);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    // The app ships no per-screen backgrounds, so the manifest theme's bar stands.
    static void setBackground(ActionBar actionBar, int activityIndex) {
    }

    // The app has no items of its own to add to a screen's menu.
    static void addDefaultItems(MenuInflater inflater, Menu menu) {
    }

    // Home (shown as up) leaves the screen for the one below it.
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
