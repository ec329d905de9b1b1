/*
 * Checks that every screen closes on both back and the toolbar home arrow, and that leaving a
 * screen stops preview, playback and recording. Each screen is reached freshly from the launcher
 * through the AppTest helpers, because one opened instance can be finished only once.
 */
package com.pelrario.girlfriendvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class BackTest extends AppTest {

    /**
     * Reopens a screen on demand, so each close path starts from a fresh activity.
     */
    private interface Screen {
        Activity open() throws Exception;
    }

    /** Opens the screen twice from the launcher: back closes one, the home arrow the other. */
    private void assertBackAndHomeClose(Screen screen) throws Exception {
        Activity activity = screen.open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = screen.open();
        tapHome(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndTheHomeArrowCloseEveryScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        assertBackAndHomeClose(() -> fromLauncher(R.string.schedule_call));
        assertBackAndHomeClose(() -> openMessages(R.id.min_1));
        // The microphone is granted first, so Record Sound opens the recorder without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertBackAndHomeClose(() -> {
            SoundSelectionActivity sound = openMessages(R.id.min_1);
            tap(sound, R.string.record_sound);
            return next(sound);
        });
        // A schedule is stored first, so the schedules screen opens with a row in it.
        scheduleCall("Miss You");
        assertBackAndHomeClose(() -> fromLauncher(R.string.view_schedules));
    }

    @Test
    public void backStopsThePreviewAndThePlayback() throws Exception {
        SoundSelectionActivity sound = openMessages(R.id.min_1);
        // Tapping a message row starts its preview, so lastPlayer is playing before Back is
        // tapped.
        tap(sound, "Good Night");
        tap(sound, R.string.back);
        assertFalse(lastPlayer.isPlaying());
        assertTrue(sound.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A playable file at the recorder's path lets Play start a player over it.
        recordingOnDisk();
        sound = openMessages(R.id.min_1);
        tap(sound, R.string.record_sound);
        SoundRecordingActivity recorder = next(sound);
        // The first Record tap starts recording and the second stops it.
        tap(recorder, R.string.record);
        tap(recorder, R.string.record);
        tap(recorder, R.string.play);
        recorder.onBackPressed();
        assertFalse(lastPlayer.isPlaying());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void theHomeArrowReleasesTheRecorderWhileRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SoundSelectionActivity sound = openMessages(R.id.min_1);
        tap(sound, R.string.record_sound);
        SoundRecordingActivity recorder = next(sound);
        tap(recorder, R.string.record);
        // The recorder is read from the private field while it records, so its state can be
        // checked after the home arrow.
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "recorder");
        tapHome(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
        assertTrue(recorder.isFinishing());
    }
}
