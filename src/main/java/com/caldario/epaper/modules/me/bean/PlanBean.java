/*
 * Holds the homework banner as the server sends it: a version string and the list of themes. Each
 * theme has an id, a picture address and an entry flag. All fields are read-only.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * The homework screen's banner: its version (the banner is rebuilt when it changes) and its
 * themes.
 */
public class PlanBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String version;
    private List<ThemelistBean> themelist;

    public String getVersion() {
        return version;
    }

    public List<ThemelistBean> getThemelist() {
        return themelist;
    }

    /**
     * A banner theme: its picture, and whether a tap opens its detail page (hasPreEntry 1) or
     * the theme list.
     */
    public static class ThemelistBean extends BaseBean {
        private static final long serialVersionUID = 1L;

        private String themeID;
        private String themeImgUrl;
        /**
         * An int, not a boolean. Only the value 1 leads to the detail page; 0 or any other number
         * leads to the theme list.
         */
        private int hasPreEntry;

        public String getThemeID() {
            return themeID;
        }

        public String getThemeImgUrl() {
            return themeImgUrl;
        }

        public int getHasPreEntry() {
            return hasPreEntry;
        }
    }
}
