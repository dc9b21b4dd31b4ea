package com.caldario.mobilelib.listener;

/**
 * The title bar's back action, under the package some screens import it from.
 */
public interface BackListener extends com.caldario.mobilelib.callback.BackListener {
}
