package com.caldario.libs.oralevaluate;

/**
 * A spoken-English evaluation engine: it records the user reading a text (or takes a recorded
 * file), scores it, and reports through an OnEvaluateListener. Each speech SDK has its own
 * subclass.
 */
public abstract class EvaluateEngine {

    /**
     * Prepares the engine's offline mode; the result goes to OnEvaluateListener.onInit.
     */
    public abstract void initOfflineSDK();

    /**
     * Records from the microphone and evaluates against the text given with setText.
     */
    public abstract void start();

    /**
     * Evaluates an already recorded file against the text.
     */
    public abstract void retry(String text, String audioPath);

    /**
     * Ends the session without reporting a result.
     */
    public abstract void cancel();

    /**
     * Ends recording; the result follows through onStop.
     */
    public abstract void stop();

    /**
     * Frees the engine.
     */
    public abstract void release();

    /**
     * The text the user is to read.
     */
    public abstract void setText(String text);

    /**
     * Where the recording is written.
     */
    public abstract void setRecordPath(String path);

    public abstract void setEvaluateListener(OnEvaluateListener evaluateListener);

    /**
     * Where the compressed (opus) recording is written; none when not set.
     */
    public abstract void SetOpusPath(String path);

    /**
     * The user the evaluations are made for.
     */
    public abstract void setUid(String uid);

    /**
     * How leniently the engine scores; larger is more lenient.
     */
    public abstract void SetScoreAdjuest(float scoreAdjuest);

    /**
     * Whether to fall back to the offline engine when the server cannot be reached.
     */
    public abstract void SetuseOfflineWhenFailedToConnectToServer(boolean useOfflineWhenFailedToConnectToServer);

    /**
     * The SDK has begun evaluating.
     */
    public abstract void onStartOralEval();

    /**
     * The SDK has cancelled recording.
     */
    public abstract void onCancel();

    /**
     * Closes the recording files if they are still open.
     */
    public abstract void closeFileOutputStream();
}
