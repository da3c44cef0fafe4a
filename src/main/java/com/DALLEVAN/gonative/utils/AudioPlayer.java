/*
 * Holds at most one looping progress tone, in mProgressTone. Each message sound gets its own
 * player, which releases itself when it finishes. playProgressTone stops any earlier tone before
 * building a new one, and the loop ends only when stopProgressTone is called.
 */
package com.DALLEVAN.gonative.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.DALLEVAN.gonative.R;

import java.io.IOException;

/**
 * Plays the short "message" sound and, while an outgoing call rings, the looping progress tone on
 * the voice-call stream.
 */
public class AudioPlayer {

    private final Context mContext;
    private MediaPlayer mProgressTone;

    public AudioPlayer(Context context) {
        mContext = context;
    }

    public void playMessage() {
        MediaPlayer player = MediaPlayer.create(mContext, R.raw.message);
        // MediaPlayer.create returns null when it cannot prepare the resource, and then nothing
        // plays.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    public void playProgressTone() {
        // Stopping first means a second call does not leave the earlier looping player running.
        stopProgressTone();
        MediaPlayer player = new MediaPlayer();
        // The stream type is set before setDataSource and prepare, because MediaPlayer only takes
        // it before it is prepared.
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            player.setDataSource(mContext, Uri.parse("android.resource://"
                    + mContext.getPackageName() + "/" + R.raw.progress_tone));
            player.setLooping(true);
            player.prepare();
            player.start();
            // Stored only once start has succeeded, so a failed setup leaves mProgressTone null
            // and never holding a released player.
            mProgressTone = player;
        } catch (IOException | IllegalArgumentException e) {
            player.release();
        }
    }

    /**
     * Safe when no tone plays.
     */
    public void stopProgressTone() {
        if (mProgressTone != null) {
            mProgressTone.stop();
            mProgressTone.release();
            mProgressTone = null;
        }
    }
}
