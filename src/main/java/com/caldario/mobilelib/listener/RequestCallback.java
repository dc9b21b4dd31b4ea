package com.caldario.mobilelib.listener;

/**
 * The callback RequestCallback, under the package some screens import it from.
 */
public class RequestCallback extends com.caldario.mobilelib.callback.RequestCallback {
}
