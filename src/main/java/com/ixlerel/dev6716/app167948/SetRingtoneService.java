/*
 * Copies one track into shared storage and makes it a default sound, working on the
 * IntentService's worker thread. Once the source stream is open, the track becomes a MediaStore
 * row first; since Android 10 the bytes go through that row's URI, before that to the public
 * folder's path recorded in DATA. After the copy closes, the row becomes the default sound of the
 * given type. Any IOException or RuntimeException, a null item included, swaps the success
 * broadcast for ERROR.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound. The screens start it with the
 * track (AUDIO_ITEM), its playlist's folder (AUDIO_FOLDER) and the RingtoneManager type
 * (RINGTONE_TYPE). It copies the track, an asset of the folder or a file, to the public folder
 * for sounds of that type (Ringtones, Notifications or Alarms), adds the copy to MediaStore and
 * makes it the default sound, then broadcasts RINGTONE_SET, or ERROR with the reason in
 * ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev6716.app167948.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no type given, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as the success broadcast; the catch block replaces it.
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        // An asset is opened at "<folder>/<uri>", and any other track uses its uri as a file path.
        try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri) : new FileInputStream(item.uri)) {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // Only the last path segment is kept, so "sounds/bell.mp3" is saved as "bell.mp3".
            String name = new File(item.uri).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Since Android 10 MediaStore makes the file itself, in the public folder given
                // as relative path, and takes no path from the app.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                File publicFolder = Environment.getExternalStoragePublicDirectory(directory);
                // The mkdirs result is not checked; a missing folder shows up when
                // FileOutputStream fails below.
                publicFolder.mkdirs();
                file = new File(publicFolder, name);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            // The row is added before the copy, because since Android 10 it supplies the stream to
            // write to.
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (sound == null) {
                throw new IOException("MediaStore did not add " + name);
            }
            try (OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(sound)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // Set only after the output stream has closed, so the default points to the full copy.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", e.toString());
        }
        // The default category lets the broadcast match filters that list it, as
        // PlaylistActivity's does.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
