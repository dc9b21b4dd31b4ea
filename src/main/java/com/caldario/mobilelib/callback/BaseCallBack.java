package com.caldario.mobilelib.callback;

/**
 * A RequestCallback, under the spelling some screens use.
 */
public class BaseCallBack extends RequestCallback {
}
