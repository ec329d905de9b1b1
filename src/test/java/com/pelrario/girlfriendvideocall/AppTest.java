/*
 * Base for the Robolectric tests. Each test starts with storage granted, every bundled sound
 * registered with ShadowMediaPlayer as a playable source, and a listener that remembers the newest
 * MediaPlayer. After each test the database singleton is closed and cleared, so the next test
 * opens a fresh one. The helpers drive the real activities as a user would: tap finds a view by
 * its text, next builds the activity just started, and returnResult feeds a result back.
 * openMessages and scheduleCall chain these into the usual launcher flow.
 */
package com.pelrario.girlfriendvideocall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.sound.SoundCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the host does for the tests: storage granted, the bundled sounds known to the media player
 * as a device would decode them, and the screens joined the way Android joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    /**
     * Shadow of the app's AlarmManager; tests read scheduled alarms from it and fire them through
     * it.
     */
    protected ShadowAlarmManager alarms;
    /**
     * The create listener sets this to the newest player. Tests set it to null before firing an
     * alarm, so an earlier preview cannot satisfy assertPlaying.
     */
    protected MediaPlayer lastPlayer;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each raw sound is registered under the same android.resource URI form that rawSource
        // builds, so players made for these sounds can prepare and play.
        for (int resId : SoundCatalog.soundResIds) {
            playable(rawSource(resId));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
    }

    /**
     * Closes and clears the private singleton field by reflection, so the next test does not reuse
     * a helper opened on this test's application.
     */
    @After
    public void forgetDatabase() throws Exception {
        Field instance = ScheduleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((ScheduleDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    protected static void playable(String source) {
        // MediaInfo(2000, 0) means a 2000 ms duration with no preparation delay, so prepare
        // finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Where the recorder saves, made as a recording that plays. */
    protected File recordingOnDisk() throws Exception {
        File recording = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/audio/Audio.3gp");
        // mkdirs and then createNewFile leave a real, empty file on disk; what lets it play is the
        // registered media info, not its content.
        recording.getParentFile().mkdirs();
        recording.createNewFile();
        playable(recording.getAbsolutePath());
        return recording;
    }

    protected String rawSource(int resId) {
        // Builds the android.resource URI from the app's package name and the numeric resource id,
        // the form that assertPlaying compares as a DataSource.
        return "android.resource://" + app.getPackageName() + "/" + resId;
    }

    /** The last media player made is playing source. */
    protected void assertPlaying(String source) {
        // Checks both that playback started and that the source matches, so a player of the wrong
        // sound fails even while playing.
        assertTrue(lastPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(source), shadowOf(lastPlayer).getDataSource());
    }

    /** Taps the view showing text, or the row that holds it, as a finger would. */
    protected static void tap(Activity activity, String text) {
        // find searches depth-first from the decor view, so when several views show the same text,
        // the first one in the tree wins.
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor, for example a list row whose child TextView
        // holds a title.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs posted main-looper work so the click's effects are visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    protected static void tap(Activity activity, int textRes) {
        tap(activity, activity.getString(textRes));
    }

    private static View find(View view, String text) {
        // Compares the whole displayed text, so a partial match is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The toolbar's home arrow. */
    protected static void tapHome(Activity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.action_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the action bar; the home arrow is the one it
            // shows.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Creates and shows the screen that activity started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity activity) throws Exception {
        // getNextStartedActivity consumes the last started intent, and setup then takes that
        // activity through create, start, resume and visible with the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    protected static void returnResult(Activity finished, Activity caller) {
        // Sends the caller's request intent together with the finished screen's result code and
        // data, so they reach the caller's onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static String snackbarText(Activity activity) {
        // Idles first because the snackbar view appears only after posted messages run.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Taps the snackbar's action and checks that it opened this app's settings page. */
    protected void assertSnackbarOpensSettings(Activity activity) {
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    /** Starts the launcher, taps its button with that text and returns the screen it opens. */
    protected static <T extends Activity> T fromLauncher(int textRes) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tap(main, textRes);
        return next(main);
    }

    /** From the launcher: Schedule Call, a preset, Next; the message screen is returned. */
    protected SoundSelectionActivity openMessages(int presetId) throws Exception {
        ScheduleGirlFriendTimeActivity time = fromLauncher(R.string.schedule_call);
        // Presets are clicked by id; R.id.sec_30 is the one ScheduleCallTest expects to trigger 30
        // seconds after Save.
        time.findViewById(presetId).performClick();
        tap(time, R.string.next);
        return next(time);
    }

    /** Schedules a call with the given message row, all from the launcher. */
    protected void scheduleCall(String message) throws Exception {
        // Uses the 30-second preset; tapping the message row selects and previews it before Save.
        SoundSelectionActivity sound = openMessages(R.id.sec_30);
        tap(sound, message);
        tap(sound, R.string.save);
    }
}
