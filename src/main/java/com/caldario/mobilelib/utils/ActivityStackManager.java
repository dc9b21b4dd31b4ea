/*
 * Keeps a lazily made, process-wide list of live activities in the order they were pushed, with
 * every access synchronized on the one instance. The last entry is the top, and clear finishes
 * them all, newest first.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first. BaseActivity adds itself when created and removes itself
 * when destroyed.
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public synchronized void push(Activity activity) {
        // Removing first moves a re-pushed activity to the top instead of listing it twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently opened screen still alive, or null.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every screen in the stack and empties it.
     */
    public synchronized void clear() {
        // The list is copied and emptied before anything is finished, so later remove calls from
        // the finishing screens find nothing to take out.
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            // Screens already finishing are skipped rather than finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
