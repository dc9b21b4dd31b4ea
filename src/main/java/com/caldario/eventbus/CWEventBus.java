/*
 * Adds a lazily created second bus next to the inherited default one. getSecondary uses
 * double-checked locking on a volatile field, so every caller gets the same instance.
 */
package com.caldario.eventbus;

/**
 * The app's event buses under the name some modules use: getDefault() is the same bus as
 * EventBus.getDefault(); getSecondary() is a second bus for events kept apart from it.
 */
public class CWEventBus extends EventBus {

    private static volatile EventBus secondary;

    public static EventBus getSecondary() {
        if (secondary == null) {
            synchronized (CWEventBus.class) {
                if (secondary == null) {
                    secondary = new CWEventBus();
                }
            }
        }
        return secondary;
    }
}
