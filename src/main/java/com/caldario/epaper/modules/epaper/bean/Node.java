/*
 * One row of a flattened tree: each row carries a catalogue node or a package intro, and rows link
 * by id and parentId rather than by references. The lock flag is the only field that changes after
 * construction.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A row of the book screen's tree: a catalogue node or an intro item, with its id and its
 * parent's id (0 at the top). A locked (suo) row is a chapter the teacher has not assigned yet.
 */
public class Node extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * For example, a chapter with id 5 at the top has parentId 0, and its child rows have parentId
     * 5.
     */
    private int parentId;
    private CatalogueInfo catalogueInfo;
    private PackageInfo packageInfo;
    /**
     * False until setSuo marks the row as locked.
     */
    private boolean suo;

    public Node(int id, int parentId, CatalogueInfo catalogueInfo, PackageInfo packageInfo) {
        this.id = id;
        this.parentId = parentId;
        this.catalogueInfo = catalogueInfo;
        this.packageInfo = packageInfo;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public CatalogueInfo getCatalogueInfo() {
        return catalogueInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public boolean isSuo() {
        return suo;
    }

    public void setSuo(boolean suo) {
        this.suo = suo;
    }
}
