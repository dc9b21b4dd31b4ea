/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK of the Unisound oral-evaluation
 * SDK, which no registry serves: stop() stops the session, getLog() gives its log, and ICallback
 * is the session callback. A session is started by
 * OralEvalSDKFactory.start(Context, OralEvalSDKFactory.StartConfig, IOralEvalSDK.ICallback).
 */
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /**
     * Stops recording. What was heard so far is evaluated and comes back through onStop with
     * EndReason.UserAction.
     */
    void stop();

    /**
     * The session log (start settings, audio heard, scores, errors), or null when the start
     * config did not ask for one (OralEvalSDKFactory.StartConfig.setBufferLog(boolean)).
     */
    String getLog();

    /** Why the offline evaluator could not start or finish. */
    enum OfflineSDKError {
        NOERROR,
        /**
         * The evaluator cannot work: the working directory given to
         * OralEvalSDKFactory.initOfflineSDK(Context, String)
         * cannot be used, or the evaluation failed unexpectedly.
         */
        WRONG_STATE,
        /** The audio did not fit in memory. */
        OUT_OF_MEMORY,
        /** Not raised by this stand-in: it needs no vocabulary. */
        OUT_OF_VOC,
        /** More words than one session evaluates (OralEvalSDKFactory.MAX_WORDS). */
        TEXT_TOO_LONG,
        /** The text holds no word to read. */
        TEXT_EMPTY,
        /** Not raised by this stand-in: it has no licence to expire. */
        EXPIR
    }

    /** How a session ended. */
    enum EndReason {
        /** stop() was called. */
        UserAction,
        /** Voice detection: the speaker went silent after speaking. */
        VoiceEnd,
        /** Voice detection: nothing was said at the start. */
        NoVoice,
        /** The recorded file was read to its end. */
        InputStreamEnd
    }

    /**
     * Session callback. The calls come on the thread that started the session when it has a
     * Looper, else on the main thread, always after
     * OralEvalSDKFactory.start(Context, StartConfig, ICallback) has returned.
     */
    interface ICallback {
        /** Recording started; value is the sample rate of the 16-bit mono PCM heard. */
        void onStart(IOralEvalSDK sdk, int value);

        /** The loudness of the last 100 ms, 0..100. */
        void onVolume(IOralEvalSDK sdk, int volume);

        /** A piece of the 16-bit mono PCM heard, 16 kHz. */
        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int length);

        /** Opus copy of the audio; this stand-in encodes no opus and never calls it. */
        void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int length);

        /** Late server result; this stand-in has no server and never calls it. */
        void onAsyncResult(IOralEvalSDK sdk, String result);

        /**
         * The session failed: no audio (SDKError.Category.Device), a word the evaluator cannot
         * read (Unknown_word), no server to reach (Network), or an offline evaluator error.
         */
        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        /**
         * The evaluation: resultJson is
         * {"version":..,"lines":[{"sample":text,"score":0..100,"words":[{"text":..,"type":..,"score":0..10}]}]},
         * word type 2 a word, 4 a punctuation mark. isOffline tells that the device evaluated
         * it; url is where a server kept the audio (null here).
         */
        void onStop(IOralEvalSDK sdk, String resultJson, boolean isOffline, String url,
                EndReason reason);
    }
}
