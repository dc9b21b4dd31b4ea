/*
 * A single callback that, once passed to BaseActivity.setGoBackListener, runs in place of
 * finishing the screen.
 */
package com.caldario.mobilelib.callback;

/**
 * Replaces what the title bar's back button does.
 */
public interface BackListener {
    void goBack();
}
