package com.caldario.mobilelib.listener;

import com.caldario.mobilelib.callback.RequestCallback;

/**
 * A RequestCallback, under the package some screens import it from.
 */
public class BaseCallback extends RequestCallback {
}
