/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.SDKError of the Unisound oral-evaluation SDK,
 * which no registry serves: what went wrong in a session, by category.
 */
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {

    public enum Category {
        /** No audio: the microphone could not record, or the recording held nothing. */
        Device,
        /** The text holds a word the evaluator cannot read. */
        Unknown_word,
        /** A server was needed (offline use not allowed) and there is none. */
        Network,
        /** The offline evaluator failed; the OfflineSDKError passed along says why. */
        Offline
    }

    public final Category category;
    /** What happened, for the log. */
    public final String message;

    public SDKError(Category category, String message) {
        this.category = category;
        this.message = message;
    }

    @Override
    public String toString() {
        return category + ": " + message;
    }
}
