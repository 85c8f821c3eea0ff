package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast settings screen: how an episode that is not downloaded yet is played.
 */
public class PodcastPreferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    // STREAM until the user picks another mode.
    static PlayMode getPlayMode(Context context) {
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("play_mode", PlayMode.STREAM.name()));
    }
}
