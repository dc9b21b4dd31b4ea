/*
 * Read-only answer for one book's catalogue, combining the intro packages, the chapter tree of
 * CatalogueInfo nodes and the issue counters.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * Answer of the catalogue call for one book: the book's intro (packages), its chapter tree,
 * how many issues are out of how many, and whether the catalogue is listed newest first
 * (isdesc 1).
 */
public class CatelogBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private PackagesBean packages;
    private List<CatalogueInfo> catalogues;
    /**
     * Together with periods: for example, 3 and 12 mean three issues of twelve are out.
     */
    private int published;
    private int periods;
    private int isdesc;

    public PackagesBean getPackages() {
        return packages;
    }

    public List<CatalogueInfo> getCatalogues() {
        return catalogues;
    }

    public int getPublished() {
        return published;
    }

    public int getPeriods() {
        return periods;
    }

    public int getIsdesc() {
        return isdesc;
    }
}
