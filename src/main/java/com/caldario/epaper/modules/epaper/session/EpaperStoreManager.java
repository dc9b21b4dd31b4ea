/*
 * Keeps one lazily made instance per session, whose only state is a fresh request tag. getInstance
 * and release both lock on the class, so neither sees the slot half-changed. release empties the
 * slot only while it still holds this instance, then cancels whatever is queued under the tag. The
 * next getInstance builds a new instance with a new tag.
 */
package com.caldario.epaper.modules.epaper.session;

import com.caldario.mobilelib.utils.BaseRequestUtil;

/**
 * The epaper module's state for one signed-in session. The epaper calls that have no tag of their
 * own are queued under this session's request tag, so that signing out (release) cancels the ones
 * still pending: their answers belong to the user who left and are not delivered.
 */
public class EpaperStoreManager {

    private static EpaperStoreManager instance;

    /** Tag of this session's requests; a new session gets a new object, so a new tag. */
    private final Object requestTag = new Object();

    private EpaperStoreManager() {
    }

    public static synchronized EpaperStoreManager getInstance() {
        if (instance == null) {
            instance = new EpaperStoreManager();
        }
        return instance;
    }

    /**
     * The tag to queue a request of this session under.
     */
    public Object getRequestTag() {
        return requestTag;
    }

    /**
     * Ends the session: cancels its pending requests; the next getInstance starts a new one.
     */
    public void release() {
        synchronized (EpaperStoreManager.class) {
            // A stale instance released late leaves a newer session's instance in place.
            if (instance == this) {
                instance = null;
            }
        }
        // The cancel runs outside the lock and always targets this instance's own tag.
        BaseRequestUtil.getInstance().cancelAll(requestTag);
    }
}
