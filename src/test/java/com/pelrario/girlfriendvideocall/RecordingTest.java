/*
 * Covers the recording slot end to end. It grants the microphone, records and plays back in
 * SoundRecordingActivity, returns the result, and saves a schedule whose row and alarm carry index
 * -1 and the file path. It also checks that a file already on disk previews directly, that a file
 * the player cannot open is refused with toasts, and that a denied microphone points to settings.
 * recordingOnDisk creates the file at the recorder's save path and registers it as playable.
 */
package com.pelrario.girlfriendvideocall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public class RecordingTest extends AppTest {

    @Test
    public void aRecordingMadeInTheRecorderIsScheduledWithItsPath() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String path = recordingOnDisk().getAbsolutePath();
        SoundSelectionActivity sound = openMessages(R.id.min_1);

        tap(sound, R.string.record_sound);
        // peek leaves the intent in place, so next can still consume it and build the recorder.
        assertEquals(104, shadowOf(sound).peekNextStartedActivityForResult().requestCode);
        SoundRecordingActivity recorder = next(sound);
        tap(recorder, R.string.record);
        // The recording message is visible only between the first and second Record taps.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recording_message).getVisibility());
        tap(recorder, R.string.record);
        assertEquals(View.GONE, recorder.findViewById(R.id.recording_message).getVisibility());
        tap(recorder, R.string.play);
        assertPlaying(path);
        // While the recording plays, the play button's text changes to Stop.
        assertEquals(recorder.getString(R.string.stop), ((TextView) recorder.findViewById(R.id.play_recording)).getText().toString());
        tap(recorder, R.string.save);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());

        returnResult(recorder, sound);
        tap(sound, R.string.save);
        ScheduleEntry row = ScheduleDatabase.getInstance(app).getAllSchedules().get(0);
        assertEquals(-1, row.getSoundIndex());
        assertEquals(path, row.getFilePath());
        // The alarm's PendingIntent is unwrapped to the broadcast intent it will send, so the
        // extras FakeCallReceiver gets can be read.
        Intent call = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The default is 0 rather than -1, so a missing extra cannot pass.
        assertEquals(-1, call.getIntExtra(app.getString(R.string.position), 0));
        assertEquals(path, call.getStringExtra(app.getString(R.string.recoredFilePath)));
    }

    @Test
    public void theRecordingSlotPicksARecordingOnDiskAndPreviewsIt() throws Exception {
        File recording = recordingOnDisk();
        SoundSelectionActivity sound = openMessages(R.id.min_1);

        tap(sound, "My Own Message");
        assertPlaying(recording.getAbsolutePath());
    }

    @Test
    public void aRecordingThatCannotBeReadIsRefused() throws Exception {
        File recording = recordingOnDisk();
        // Makes setting this source throw IOException, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording.getAbsolutePath()), new IOException("Permission denied"));
        SoundSelectionActivity sound = openMessages(R.id.min_1);

        tap(sound, "My Own Message");
        // With the preview refused, Save shows the please-select toast instead of saving.
        assertEquals(sound.getString(R.string.please_record_sound_first), ShadowToast.getTextOfLatestToast());
        tap(sound, R.string.save);
        assertEquals(sound.getString(R.string.please_select_sound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedMicrophonePointsToSettings() throws Exception {
        SoundSelectionActivity sound = openMessages(R.id.min_1);

        tap(sound, R.string.record_sound);
        ShadowActivity.PermissionsRequest request = shadowOf(sound).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Delivers the reply directly, with the single permission denied.
        sound.onRequestPermissionsResult(104, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(sound.getString(R.string.microphone_permissions_not_granted_go_to_setting), snackbarText(sound));
        assertSnackbarOpensSettings(sound);
    }
}
