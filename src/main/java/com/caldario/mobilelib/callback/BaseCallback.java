package com.caldario.mobilelib.callback;

/**
 * A RequestCallback, under the name most screens use.
 */
public class BaseCallback extends RequestCallback {
}
