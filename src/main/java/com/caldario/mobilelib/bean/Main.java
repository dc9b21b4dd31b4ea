/*
 * Holds two values read from a chapter package's main JSON, exposed through getters only.
 */
package com.caldario.mobilelib.bean;

/**
 * The main JSON of a downloaded chapter package: which catalogue file lists its modules, and the
 * version of the package's JSON.
 */
public class Main extends BaseBean {
    private static final long serialVersionUID = 1L;

    /** The catalogue file, relative to the package's modules folder. */
    private String catalogueFile;
    /**
     * The version of the package's JSON, kept as text and not parsed here.
     */
    private String jsonVersion;

    public String getCatalogueFile() {
        return catalogueFile;
    }

    public String getJsonVersion() {
        return jsonVersion;
    }
}
