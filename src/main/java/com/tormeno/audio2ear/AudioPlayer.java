package com.tormeno.audio2ear;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound in a loop until stop is called.
 */
public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    public void play(Context context, int rawResId) {
        stop();
        mediaPlayer = MediaPlayer.create(context, rawResId);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
