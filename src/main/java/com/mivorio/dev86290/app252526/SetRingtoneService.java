/*
 * Runs on the IntentService worker thread, one intent at a time. It opens the item's audio from
 * the assets or from the file system, inserts a media store row for the chosen ringtone type,
 * streams the bytes into that row's output stream and makes the new uri the type's default. A
 * broadcast with the default category is sent at the end, carrying ERROR when an IOException
 * interrupted the work.
 */
package com.mivorio.dev86290.app252526;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an item's file through the media store into the public folder of a ringtone type, makes it that type's default
 * and broadcasts RINGTONE_SET, or ERROR when the file cannot be copied.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app252526.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app252526.SetRingtoneService.AUDIO_FOLDER");
        // A missing type extra counts as TYPE_RINGTONE.
        int type = intent.getIntExtra("com.mivorio.dev86290.app252526.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String action = "com.mivorio.dev86290.app252526.SetRingtoneService.RINGTONE_SET";
        try {
            String path = item.getUrl();
            // Alarm and notification types go to their own public folders; any other type,
            // ringtone included, goes to Ringtones.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // Bundled tracks are read from the assets, under the playlist's folder when one is set.
            InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + path : path)
                    : new FileInputStream(path);
            // The media store keeps the copy in the public folder of the type.
            ContentValues values = new ContentValues();
            // The display name is the last segment of the item's url, so songs/bell.mp3 gives
            // bell.mp3.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            // Exactly one of the three flags is true for each of the three known types; any other
            // type value sets none of them.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                // Copies until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // Reached only when the copy loop finished without an IOException.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or copying swaps in the ERROR action.
            action = "com.mivorio.dev86290.app252526.SetRingtoneService.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
