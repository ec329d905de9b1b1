/*
 * Plays an alarm's message when its broadcast arrives, picking a bundled raw sound or a recorded
 * file according to the index extra.
 */
package com.pelrario.girlfriendvideocall.fakeringing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.pelrario.girlfriendvideocall.R;
import com.pelrario.girlfriendvideocall.sound.SoundCatalog;

import java.io.IOException;

/**
 * Rings the scheduled fake call: plays the bundled sound at the index in the extra named
 * R.string.position, or, for -1, the recorded file in the extra named R.string.recoredFilePath.
 */
public class FakeCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing index extra defaults to -1, which takes the recorded-file branch.
        int soundIndex = intent.getIntExtra(context.getString(R.string.position), -1);
        MediaPlayer mediaPlayer;
        if (soundIndex != -1) {
            // MediaPlayer.create returns an already prepared player, so start can follow at once;
            // an index outside 0 to 3 fails at the array lookup.
            mediaPlayer = MediaPlayer.create(context, SoundCatalog.soundResIds[soundIndex]);
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(intent.getStringExtra(context.getString(R.string.recoredFilePath)));
                // A file-based player needs setDataSource and prepare before start; if either
                // throws IOException, the method returns without playing anything.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        mediaPlayer.start();
    }
}
