/*
 * Lets one list show any pickable item; each subclass says what name to display through getName.
 */
package com.caldario.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Something the user can pick from a list (a class, for example); the list shows its name.
 */
public abstract class SelectObject extends BaseBean {
    private static final long serialVersionUID = 1L;

    public abstract String getName();
}
