/*
 * Keeps one MediaPlayer at a time. ACTION_PLAY releases any old player, prepares a new one for the
 * URL of Constants.itemRadio and starts it once prepared; ACTION_STOP releases it and stops the
 * service. BaseActivity reads the static playing flag through isPlaying.
 */
package com.rennetor.allnigeriaradio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rennetor.utils.Constants;

/**
 * Plays the current radio or song (Constants.itemRadio) with MediaPlayer; the STOP action stops and
 * releases the player and ends the service.
 */
public class PlayService extends Service {

    public static final String ACTION_PLAY = "com.example.player.saveimage.action.PLAY";
    public static final String ACTION_STOP = "com.example.player.saveimage.action.STOP";

    private static boolean playing = false;
    private MediaPlayer player;

    public static boolean isPlaying() {
        return playing;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an unknown action or PLAY with no current radio does nothing.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action) && Constants.itemRadio != null) {
            play(Constants.itemRadio.getUrl());
        } else if (ACTION_STOP.equals(action)) {
            stop();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Releases any previous player first, so two streams never overlap.
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(MediaPlayer::start);
        // Returning true marks the error handled once the player is released.
        player.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // playing turns true as soon as preparation starts, before any sound, and goes back to
            // false when an error releases the player.
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
