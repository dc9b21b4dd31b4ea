/*
 * Gives every bean one Serializable base with a fixed serialVersionUID.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * Base of the app's data beans: each one is Serializable, so it can be cached and passed in
 * intents.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
