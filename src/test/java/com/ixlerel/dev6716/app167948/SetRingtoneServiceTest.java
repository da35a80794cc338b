/*
 * Checks under Robolectric that SetRingtoneService copies an audio item into the standard folder
 * for a sound type, makes it that type's default and answers through a local broadcast. setAsSound
 * acts as a screen: it listens for the success or error action, starts the service and waits for
 * the first answer. The test sets a packaged asset as ringtone, notification and alarm, reading
 * each default back through the content resolver, then expects an error naming the path of a
 * missing file.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by every action and extra name the test sends or expects.
     */
    private static final String P = "com.ixlerel.dev6716.app167948.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();

    /** Starts the service as a screen does and waits for its answer. */
    private Intent setAsSound(AudioItem item, int type) {
        // Filled by the receiver below; only the first answer is returned, so any later one for
        // the same call is ignored.
        final List<Intent> answers = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        // A filter matches only when every category of the intent is in it, so this also admits
        // answers that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter);
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", "Audioplayer_1581484383_42d753fe51/playlist_0")
                .putExtra(P + "RINGTONE_TYPE", type));
        // If this returns with no answer collected, answers.get(0) throws
        // IndexOutOfBoundsException.
        host.waitFor(() -> !answers.isEmpty(), 10000);
        return answers.get(0);
    }

    @Test
    public void setsEachDefaultSoundFromAnAssetOrAnswersError() throws Exception {
        AudioItem asset = new AudioItem("morning_tone.ogg", "Morning Tone", "", AudioItem.TrackType.ASSET);
        // folders[i] is where the sound for types[i] is expected, so the two arrays must keep the
        // same order.
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < types.length; i++) {
            // Each type's default starts unset, which also shows that an earlier pass set only its
            // own type.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertEquals(P + "RINGTONE_SET", setAsSound(asset, types[i]).getAction());
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            try (Cursor row = app.getContentResolver().query(sound, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                assertTrue(row.getString(0).contains("/" + folders[i] + "/morning_tone"));
            }
            try (InputStream in = app.getContentResolver().openInputStream(sound)) {
                // The copy read back through the default's URI must have the expected size of the
                // asset, 6102 bytes.
                assertEquals(6102, in.readAllBytes().length);
            }
        }
        AudioItem missing = new AudioItem("/no/such/tone.ogg", "Gone", "", AudioItem.TrackType.FILE);
        Intent error = setAsSound(missing, RingtoneManager.TYPE_ALARM);
        assertEquals(P + "ERROR", error.getAction());
        assertTrue(error.getStringExtra(P + "ERROR_MESSAGE").contains("/no/such/tone.ogg"));
    }
}
