package com.caldario.libs.audio.play;

/**
 * What AudioPlayer reports while it plays a clip. The tag is the clip's url. Every call comes on
 * the main thread.
 */
public interface OnPlayListener {

    /**
     * The clip is prepared; duration in milliseconds.
     */
    void onReadPlayer(long duration, Object tag);

    /**
     * The clip played to its end, or was stopped.
     */
    void stop(Object tag);

    /**
     * Playback of the clip has started.
     */
    void onPlayStart(Object tag);

    /**
     * The clip cannot be played; errorCode is the MediaPlayer error.
     */
    void onError(int errorCode, Object tag);

    /**
     * A streamed clip has buffered progress of total.
     */
    void onBuffer(Object tag, long progress, long total);

    /**
     * Playback position, reported while playing; both in milliseconds.
     */
    void onPlaying(long current, long total);
}
