package com.caldario.libs.audio.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.caldario.libs.utils.CWLog;

import java.io.IOException;

/**
 * The app's one audio player: plays one clip at a time (a local path, a file:// url or an http
 * url) and reports to one OnPlayListener. pause() and resume() throw IllegalStateException when
 * the player is in no state to do it.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "AudioPlayer";

    /** How often the playing position is reported. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static AudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnPlayListener onPlayListener;
    private String currentUrl;
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (onPlayListener != null) {
                    onPlayListener.onPlaying(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Starts the clip from its beginning; whatever was playing stops without a stop report.
     */
    public void play(String url) {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        currentUrl = url;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            CWLog.e(TAG, "cannot play " + url + ": " + e);
            mediaPlayer.reset();
            if (onPlayListener != null) {
                onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, url);
            }
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            throw new IllegalStateException("nothing is playing");
        }
        handler.removeCallbacks(progressTask);
        mediaPlayer.pause();
    }

    public void resume() {
        if (mediaPlayer == null || !prepared) {
            throw new IllegalStateException("no clip to resume");
        }
        mediaPlayer.start();
        handler.post(progressTask);
    }

    /**
     * Stops the clip and reports stop; does nothing when no clip is loaded.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null || currentUrl == null) {
            return;
        }
        mediaPlayer.reset();
        prepared = false;
        String url = currentUrl;
        currentUrl = null;
        if (onPlayListener != null) {
            onPlayListener.stop(url);
        }
    }

    /**
     * Frees the media player and forgets the listener; the next play starts afresh.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        currentUrl = null;
        onPlayListener = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Position in the current clip, in milliseconds; 0 when none is prepared.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Length of the current clip, in milliseconds; 0 when none is prepared.
     */
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (onPlayListener != null) {
            onPlayListener.onReadPlayer(mp.getDuration(), currentUrl);
        }
        mp.start();
        if (onPlayListener != null) {
            onPlayListener.onPlayStart(currentUrl);
        }
        handler.post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (onPlayListener != null) {
            onPlayListener.stop(currentUrl);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CWLog.e(TAG, "error " + what + "/" + extra + " playing " + currentUrl);
        handler.removeCallbacks(progressTask);
        prepared = false;
        mp.reset();
        if (onPlayListener != null) {
            onPlayListener.onError(what, currentUrl);
        }
        // handled: no completion report follows
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onPlayListener != null) {
            onPlayListener.onBuffer(currentUrl, percent, 100);
        }
    }
}
