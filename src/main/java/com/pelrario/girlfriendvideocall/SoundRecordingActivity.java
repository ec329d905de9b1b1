/*
 * Records a microphone clip to a fixed file on external storage, lets the user play it back, and
 * returns its path to the caller. The record method switches between startRecording, which sets up
 * a MediaRecorder, and stopping, which reveals the play and save buttons. playRecording starts or
 * stops a MediaPlayer on the same file. saveRecording sets an OK result with the path under the
 * "mFileName" extra and closes. The recorder, the player and the isRecording and isPlaying flags
 * are shared state that these handlers and the back and home exits stop or release.
 */
package com.pelrario.girlfriendvideocall;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;

import java.io.File;
import java.io.IOException;

public class SoundRecordingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MediaRecorder recorder;
    private TextView playButton, saveButton;
    private TextView recordingMessage;
    private MediaPlayer mediaPlayer;

    private boolean isRecording;
    private File audioDir;
    private File audioFile;
    private String recordingPath;
    private boolean isPlaying;

    /**
     * MediaRecorder is configured in the order it needs: source, then output format, then output
     * file and encoder, then prepare and start.
     */
    private void startRecording() {

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        recordingMessage.setVisibility(View.VISIBLE);
        // The path is <external storage>/<app name>/audio/, and mkdirs creates any missing parent
        // folders.
        String audioDirPath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "audio/";
        audioDir = new File(audioDirPath);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        // The file name is fixed, so each recording overwrites the previous one.
        audioFile = new File(audioDir, "Audio.3gp");

        // The path is kept so saveRecording can return it after the recorder has been released.
        recordingPath = audioFile.getAbsolutePath();
        recorder.setOutputFile(recordingPath);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // Nothing records, so the screen goes back to its state before the tap.
            recorder.release();
            recorder = null;
            isRecording = false;
            recordingMessage.setVisibility(View.GONE);
        }
    }

    private void closeActivity() {

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {

        // Stops a live recording or playback before leaving. It then shows an ad if one is ready
        // and closes in either case.
        isRecording = false;
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recording);

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.view_schedules);

        saveButton = (TextView) findViewById(R.id.save_recording);
        playButton = (TextView) findViewById(R.id.play_recording);
        recordingMessage = (TextView) findViewById(R.id.recording_message);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home stops a live recorder the same way back does, but leaves playback alone.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
                closeActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts or stops playback of audioFile. Each start releases the old MediaPlayer and builds a
     * fresh one, so only one player holds the file. IOException from setDataSource or prepare is
     * passed to the caller.
     */
    public void playRecording(View view) throws IOException {

        if (audioFile.getAbsolutePath() != null) {

            if (isPlaying) {
                mediaPlayer.stop();
                playButton.setText(R.string.play);
                isPlaying = false;
            } else {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                playButton.setText(R.string.stop);
                isPlaying = true;

                // If playback has already ended right after start, the label goes back to play.
                if (!mediaPlayer.isPlaying()) {
                    playButton.setText(R.string.play);
                }
            }
        } else {
            Toast.makeText(this, R.string.record_an_audio, Toast.LENGTH_SHORT).show();
        }

        // The listener is set on each call, on whichever player is current. When the clip ends it
        // resets the label and the flag, so the next tap plays again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText(R.string.play_text);
                isPlaying = false;
            }
        });
    }

    /**
     * The first tap starts recording. The second tap stops and releases the recorder, then nulls
     * it so the back and home exits do not stop it again.
     */
    public void record(View view) {

        if (!isRecording) {
            // The flag is set before startRecording so that its failure branch can clear it.
            isRecording = true;
            startRecording();
        } else {

            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
            isRecording = false;
            playButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            recordingMessage.setVisibility(View.GONE);

            Toast.makeText(this, R.string.recording_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns OK with the path set by the most recent startRecording, after stopping any playback.
     */
    public void saveRecording(View view) {

        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();

        Toast.makeText(this, R.string.SaveSuccessfull, Toast.LENGTH_SHORT).show();
        Intent intentData = new Intent();
        intentData.putExtra("mFileName", recordingPath);
        // The result is set before the ad and the close, so the caller receives it either way.
        setResult(Activity.RESULT_OK, intentData);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        closeActivity();
    }
}
