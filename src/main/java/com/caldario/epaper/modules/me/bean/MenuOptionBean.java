/*
 * Pairs an icon resource id with a label for one popup-menu entry. Both are set once in the
 * constructor, and there are no setters to change them.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An entry of a popup menu: its icon and its text.
 */
public class MenuOptionBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int iconRes;
    private String text;

    public MenuOptionBean(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
