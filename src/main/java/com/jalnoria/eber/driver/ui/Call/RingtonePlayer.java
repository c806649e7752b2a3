/*
 * Plays two bundled sounds through one SoundPool: a looping incoming ring and a one-shot
 * disconnect tone. Loading is asynchronous, so a playIncoming call made before both sounds finish
 * loading is remembered and started by the load listener. stop cancels both a running ring and a
 * remembered one.
 */
package com.jalnoria.eber.driver.ui.Call;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.queencar.driver.R;

public class RingtonePlayer {
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Left and right volume for every sound: the music stream's volume at construction divided by
     * its maximum. For example, 6 of 15 gives 0.4. It is not updated afterwards.
     */
    private float volumeRatio;
    private float maxVolume;
    private float currentVolume;
    private boolean isPlaying = false;
    private boolean isLoaded = false;
    private boolean pendingPlay = false;
    private int loadedSounds = 0;
    private int streamId;

    private int incomingSoundId;
    private int disconnectSoundId;

    public RingtonePlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeRatio = currentVolume / maxVolume;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // At most one stream plays at a time.
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set only once both sounds have loaded; a failed load leaves it unset.
                if (status != 0 || ++loadedSounds < 2) {
                    return;
                }
                isLoaded = true;
                if (pendingPlay) {
                    playIncoming();
                    pendingPlay = false;
                }
            }
        });

        // The sound ids are valid at once, but playback waits until the listener has counted both
        // loads.
        incomingSoundId = soundPool.load(context, R.raw.incoming, 1);
        disconnectSoundId = soundPool.load(context, R.raw.disconnect, 1);
    }

    public void playDisconnect() {
        if (isLoaded && !isPlaying) {
            // Loop 0 plays once. It is skipped before loading finishes and while the incoming ring
            // is playing.
            soundPool.play(disconnectSoundId, volumeRatio, volumeRatio, 1, 0, 1f);
            isPlaying = false;
        }
    }

    public void playIncoming() {
        if (isLoaded && !isPlaying) {
            // Loop -1 repeats until stop; the stream id is kept so stop can end it.
            streamId =
                    soundPool.play(incomingSoundId, volumeRatio, volumeRatio, 1, -1, 1f);
            isPlaying = true;
        } else {
            // Reached when the sounds are not loaded yet or a ring is already playing; in both
            // cases no second stream starts.
            pendingPlay = true;
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.unload(incomingSoundId);
            soundPool.unload(disconnectSoundId);
            soundPool.release();
            // Set to null so that release can be called more than once.
            soundPool = null;
        }
    }

    public void stop() {
        // A ring still waiting for its sound to load is called off too.
        pendingPlay = false;
        if (isPlaying) {
            soundPool.stop(streamId);
            isPlaying = false;
        }
    }
}
