/*
 * Lets the user pick the sound for a scheduled call: one of four bundled sounds, or a message
 * recorded by SoundRecordingActivity, each previewed through one MediaPlayer as it is chosen. Two
 * fields hold the choice: selectedSoundIndex names a bundled sound, and -1 there means
 * recordedFilePath holds the recording's path instead. Recording goes through
 * requestRecordPermission, onRequestPermissionsResult and onActivityResult, all under request code
 * 104. Save stores a ScheduleEntry row timed at now plus the "millis" extra, then passes the new
 * row id to AlarmScheduler and closes the screen.
 */
package com.pelrario.girlfriendvideocall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.pelrario.girlfriendvideocall.alarm.AlarmScheduler;
import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;
import com.pelrario.girlfriendvideocall.sound.SoundCatalog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SoundSelectionActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextView titleText1, subTitleText1, titleText2, subTitleText2, titleText3, subTitleText3, titleText4, subTitleText4, titleText5, subTitleText5;
    private ImageView checkIcon1, checkIcon2, checkIcon3, checkIcon4, checkIcon5;
    /**
     * Index into SoundCatalog.soundResIds for a bundled sound; -1 means the recording in
     * recordedFilePath is the choice. onCreate starts it at 0.
     */
    private int selectedSoundIndex = -1;
    private MediaPlayer mediaPlayer;
    /**
     * Delay from the moment of saving to the call, read from the "millis" extra with a 15000 ms
     * default.
     */
    private long offsetMillis;
    private File recordingsDir;
    /**
     * Absolute path of the chosen recording, or null when none is chosen; picking a bundled sound
     * resets it to null.
     */
    private String recordedFilePath = null;
    private ScheduleDatabase scheduleDatabase;
    /**
     * Read from the intent extras; onClickSave overwrites hour and minute from the computed call
     * time, while second keeps the extra's value and goes into the stored row as is.
     */
    private int scheduleHour = -1, scheduleMinute = -1, scheduleSecond = -1;

    /**
     * The alarm time is taken again from the clock plus offsetMillis, not from the stored hour and
     * minute, so it can lie a few milliseconds after the moment computed in onClickSave. itemId,
     * the id of the row just inserted, goes to AlarmScheduler together with the sound choice.
     */
    private void scheduleRecordedCall(int hour, int minute, int second, String soundPath, int itemId) {
        long millis = System.currentTimeMillis() + offsetMillis;
        AlarmScheduler.scheduleAlarm(SoundSelectionActivity.this, millis, selectedSoundIndex, soundPath, itemId);
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        // The screen closes whether or not an ad was shown.
        closeScreen();
    }


    /**
     * Opens the system details page for this app's package, where a permission refused earlier can
     * be granted by hand; FLAG_ACTIVITY_NEW_TASK lets the page start in its own task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Choosing a bundled sound drops any recorded path, so onClickSave stores the index alone, and
     * the preview starts at once.
     */
    private void selectSound(int soundIndex) {
        recordedFilePath = null;
        selectedSoundIndex = soundIndex;
        playSelectedSound();

    }

    /**
     * Starts SoundRecordingActivity right away when RECORD_AUDIO is already granted, or below API
     * 11 where no check is made. Otherwise it asks for the permission, first through a rationale
     * snackbar when the system says one should be shown; the answer arrives in
     * onRequestPermissionsResult under the same requestCode, which then launches the recorder.
     * Only code 104 launches anything here; any other code does nothing when the permission is
     * held.
     */
    private void requestRecordPermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowReason = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

                if (shouldShowReason) {
                    // LENGTH_INDEFINITE keeps the rationale on screen until the user taps its
                    // action, and only that tap sends the request.
                    Snackbar.make(findViewById(R.id.rootLayoutSoundSelection), R.string.permission_rationale_microphone,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(SoundSelectionActivity.this, new String[]{Manifest.permission.RECORD_AUDIO},
                                            requestCode);
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                            requestCode);
                }
            } else {
                switch (requestCode) {
                    case 104:
                        // The recorder's result comes back to onActivityResult under the same code
                        // 104.
                        startActivityForResult(new Intent(getBaseContext(), SoundRecordingActivity.class), 104);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                }
            }
        } else {
            switch (requestCode) {
                case 104:
                    startActivityForResult(new Intent(getBaseContext(), SoundRecordingActivity.class), 104);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }
    }

    /**
     * Must run after setContentView; before it, findViewById returns null and later calls on these
     * views would fail.
     */
    private void bindViews() {
        titleText1 = (TextView) findViewById(R.id.title1);
        subTitleText1 = (TextView) findViewById(R.id.subTitle1);
        titleText2 = (TextView) findViewById(R.id.title2);
        subTitleText2 = (TextView) findViewById(R.id.subTitle2);
        titleText3 = (TextView) findViewById(R.id.title3);
        subTitleText3 = (TextView) findViewById(R.id.subTitle3);
        titleText4 = (TextView) findViewById(R.id.title4);
        subTitleText4 = (TextView) findViewById(R.id.subTitle4);
        titleText5 = (TextView) findViewById(R.id.title5);
        subTitleText5 = (TextView) findViewById(R.id.subTitle5);

        checkIcon1 = (ImageView) findViewById(R.id.singleitemCheckBox1);
        checkIcon2 = (ImageView) findViewById(R.id.singleitemCheckBox2);
        checkIcon3 = (ImageView) findViewById(R.id.singleitemCheckBox3);
        checkIcon4 = (ImageView) findViewById(R.id.singleitemCheckBox4);
        checkIcon5 = (ImageView) findViewById(R.id.singleitemCheckBox5);
    }

    /**
     * Rows 1 to 4 take title and subtitle from the same SoundCatalog index; row 5, the recording
     * row, takes its title from index 4 and a fixed subtitle string. So SoundCatalog.titles needs
     * at least five entries and subtitles at least four.
     */
    private void populateLabels() {
        titleText1.setText(SoundCatalog.titles[0]);
        subTitleText1.setText(SoundCatalog.subtitles[0]);

        titleText2.setText(SoundCatalog.titles[1]);
        subTitleText2.setText(SoundCatalog.subtitles[1]);

        titleText3.setText(SoundCatalog.titles[2]);
        subTitleText3.setText(SoundCatalog.subtitles[2]);

        titleText4.setText(SoundCatalog.titles[3]);
        subTitleText4.setText(SoundCatalog.subtitles[3]);

        titleText5.setText(SoundCatalog.titles[4]);
        subTitleText5.setText(R.string.record_your_own_message);
    }


    /**
     * Every click handler calls this before checking its own icon, so only one row shows as
     * checked at a time.
     */
    private void clearSoundSelection() {
        checkIcon1.setImageResource(R.drawable.ic_radio_button_unchecked_48px);
        checkIcon2.setImageResource(R.drawable.ic_radio_button_unchecked_48px);
        checkIcon3.setImageResource(R.drawable.ic_radio_button_unchecked_48px);
        checkIcon4.setImageResource(R.drawable.ic_radio_button_unchecked_48px);
        checkIcon5.setImageResource(R.drawable.ic_radio_button_unchecked_48px);

    }

    /**
     * Looks for Audio.3gp under <external storage>/<app name>/audio/, creating the folder when
     * missing. If the file exists it becomes the choice and is previewed; otherwise
     * recordedFilePath is cleared and the user is asked to record first, and with
     * selectedSoundIndex already -1 Save refuses until a sound is chosen.
     */
    private void selectCustomSound() {
        stopPlayback();
        recordingsDir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator +
                "audio/");
        if (!recordingsDir.exists()) {
            recordingsDir.mkdirs();
        }
        File customSound = new File(recordingsDir, "Audio.3gp");
        if (customSound.exists()) {
            selectedSoundIndex = -1;
            recordedFilePath = customSound.getAbsolutePath();
            playSelectedSound();
        } else {
            recordedFilePath = null;
            Toast.makeText(this, R.string.please_record_sound_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A previous player is stopped while it is playing, and released in any case. A new player is
     * then built from the bundled resource or the recorded path; a recording that can't be read is
     * refused as if there were none.
     */
    private void playSelectedSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A player that exists but is not playing, such as one that has reached its end, is
        // released here; the field is reassigned just below.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Index -1 selects the recorded path instead of a bundled resource.
        if (selectedSoundIndex != -1) {

            mediaPlayer = MediaPlayer.create(this, SoundCatalog.soundResIds[selectedSoundIndex]);
        } else {
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(recordedFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                recordedFilePath = null;
                Toast.makeText(this, R.string.please_record_sound_first, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Errors from prepare are only printed, and start() runs afterwards in either case.
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.start();
    }

    /**
     * overridePendingTransition must follow finish() for the fade to apply to this exit.
     */
    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Stops and releases the preview only while it is playing; a paused or finished player stays
     * held until playSelectedSound releases it.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 104 is the recorder's result. The "mFileName" extra carries the path of the new
        // recording.
        if (requestCode == 104) {
            // A cancelled recording or a result without data leaves the earlier path as it was.
            // onClickRecordSound has already set selectedSoundIndex to -1, so Save uses the new
            // recording.
            if (resultCode == RESULT_OK && data != null) {
                recordedFilePath = data.getStringExtra("mFileName").toString();
            }
        }
    }

    /**
     * Back stops the preview and may show an ad before closing with the fade.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        closeScreen();
    }

    /**
     * Layout click handler for the on-screen back button; it takes the same path as the system
     * back key.
     */
    public void onClickBackButton(View view) {
        onBackPressed();
    }

    /**
     * Marks row 5 and tries to use a recording already on storage, without recording anew.
     */
    public void onClickCustomSound(View view) {
        this.clearSoundSelection();
        checkIcon5.setImageResource(R.drawable.ic_radio_button_checked_48px);
        this.selectedSoundIndex = -1;
        selectCustomSound();
    }

    /**
     * Marks row 5 and opens the recorder through the microphone permission check; recordedFilePath
     * keeps its value until the recorder returns a new one.
     */
    public void onClickRecordSound(View view) {
        selectedSoundIndex = -1;
        clearSoundSelection();
        checkIcon5.setImageResource(R.drawable.ic_radio_button_checked_48px);
        stopPlayback();
        requestRecordPermission(104);

    }

    /**
     * Save needs either a bundled index or a recorded path; with neither, only a toast is shown
     * and the screen stays open.
     */
    public void onClickSave(View view) {
        stopPlayback();
        if (selectedSoundIndex == -1 && recordedFilePath == null) {
            Toast.makeText(this, R.string.please_select_sound, Toast.LENGTH_SHORT).show();
        } else {
            // The date is taken from the current time, not the call time: saved at 23:59:50 with
            // the 15000 ms default, the call falls at 00:00:05 next day, giving hour 0 and minute
            // 0 while the date string is still today's. ViewScheduleScreenActivity parses it back
            // with the same pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd");
            String date = dateFormat.format(Calendar.getInstance().getTime());

            long millis = System.currentTimeMillis() + offsetMillis;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(millis));
            scheduleHour = calendar.get(Calendar.HOUR_OF_DAY);
            scheduleMinute = calendar.get(Calendar.MINUTE);

            ScheduleEntry data = new ScheduleEntry();
            data.setSoundIndex(selectedSoundIndex);
            data.setMinute(scheduleMinute);
            data.setHour(scheduleHour);
            data.setSecond(scheduleSecond);
            data.setDate(date);
            data.setFilePath(recordedFilePath);
            // Flag 1 is the value ViewScheduleScreenActivity writes when a row is switched on.
            data.setFlag(1);
            scheduleDatabase.insert("santaCallTable", data, null);
            // ViewScheduleScreenActivity later uses this row id as the PendingIntent request code
            // when it cancels the alarm.
            int newId = scheduleDatabase.getLastInsertId();
            // The starting intent is returned with RESULT_OK before scheduleRecordedCall finishes
            // the screen.
            setResult(RESULT_OK, getIntent());
            scheduleRecordedCall(0, 0, 0, recordedFilePath, newId);

        }
    }

    /**
     * The handlers for rows 1 to 4 map to SoundCatalog indices 0 to 3 and each starts a preview.
     */
    public void onClickSound1(View view) {
        this.clearSoundSelection();
        checkIcon1.setImageResource(R.drawable.ic_radio_button_checked_48px);
        this.selectSound(0);
    }

    public void onClickSound2(View view) {
        this.clearSoundSelection();
        checkIcon2.setImageResource(R.drawable.ic_radio_button_checked_48px);
        this.selectSound(1);
    }

    public void onClickSound3(View view) {
        this.clearSoundSelection();
        checkIcon3.setImageResource(R.drawable.ic_radio_button_checked_48px);
        this.selectSound(2);
    }

    public void onClickSound4(View view) {
        this.clearSoundSelection();
        checkIcon4.setImageResource(R.drawable.ic_radio_button_checked_48px);
        this.selectSound(3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sound_selection);
        scheduleDatabase = ScheduleDatabase.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.select_girl_message);
        Intent intent = getIntent();
        // Missing extras fall back to a 15000 ms delay and -1 for each time part.
        offsetMillis = intent.getLongExtra("millis", 15000);
        scheduleHour = intent.getIntExtra("hours", -1);
        scheduleMinute = intent.getIntExtra("minutes", -1);
        scheduleSecond = intent.getIntExtra("seconds", -1);
        bindViews();
        populateLabels();
        // The first bundled sound starts checked and selected, so Save works without any tap; no
        // preview plays until a row is clicked.
        this.selectedSoundIndex = 0;
        clearSoundSelection();
        checkIcon1.setImageResource(R.drawable.ic_radio_button_checked_48px);
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow stops the preview and closes, and the item is still handed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            stopPlayback();
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {

        // On API 14 and 15 the result is treated as granted.
        switch (requestCode) {
            // Code 105 is only reported: a snackbar tells whether the microphone is available, and
            // nothing is launched.
            case 105: {

                // An empty grantResults, as when the request is interrupted, falls to the refusal
                // branch.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Snackbar.make(findViewById(R.id.rootLayoutSoundSelection), R.string.permision_available_microphone, Snackbar.LENGTH_SHORT)
                            .show();

                } else {
                    // The refusal snackbar stays until its action opens the app settings page.
                    Snackbar.make(findViewById(R.id.rootLayoutSoundSelection), R.string.permissions_not_granted_microphone, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(SoundSelectionActivity.this);
                                }
                            }).show();
                }
                return;
            }
            case 104: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {

                    // With the permission granted, the recorder opens and its result returns under
                    // 104 to onActivityResult.
                    startActivityForResult(new Intent(getBaseContext(), SoundRecordingActivity.class), 104);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    Snackbar.make(findViewById(R.id.rootLayoutSoundSelection), R.string.microphone_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(SoundSelectionActivity.this);
                                }
                            }).show();


                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
