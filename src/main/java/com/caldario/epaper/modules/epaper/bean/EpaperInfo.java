/*
 * Describes one book in the library, the search results and the user's bookcase; the same object
 * is filled from server answers and then marked by the desk screen through setters. Server nests
 * the service the book came with. productId and isBookCase are public, so code can read and write
 * them without the accessors, and setAdded is the boolean way to write isBookCase. The two
 * client-side flags are plain booleans and start false on every new object.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A book (product) of the library or of the user's bookcase. isBookCase is 1 when the book is on
 * the user's desk. addEntrance and selectDelete are client-side only: the first marks the "add a
 * book" tile, the second the book's checkbox in the desk's edit mode.
 */
public class EpaperInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String packageId;
    /**
     * Public as well as behind accessors; both routes read and write the same value.
     */
    public String productId;
    private String productName;
    private String cover;
    private String bookIntro;
    private String grade;
    private int packageType;
    private int period;
    private int subjectId;
    private int isFree;
    /**
     * Book-level flag; Server keeps its own required for the service, and each is read from its
     * own getter.
     */
    private int required;
    private long length;
    private int size;
    /**
     * Written by setAdded as 1 or 0; there is no boolean getter, so callers compare it with 1.
     */
    public int isBookCase;
    private Server server;
    private boolean addEntrance;
    /**
     * Toggled with the book's checkbox in edit mode; an AddEvent with code 3 reports the change
     * and carries this object.
     */
    private boolean selectDelete;

    /**
     * Empty constructor, so the object can be built from JSON or filled through setters.
     */
    public EpaperInfo() {
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    /** Grade code, a key of AppConstants.gradeNames ("1107" and so on). */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /** 1 when the book is free. */
    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    /** 1 when the book belongs to a required (exam) service. */
    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    /** Size of the downloaded book in bytes. */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /** Number of issues of the book. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    /** Sets whether the book is on the user's desk (isBookCase 1 or 0). */
    public void setAdded(boolean added) {
        // For example, setAdded(true) stores 1 and setAdded(false) stores 0; any other value only
        // comes from the server or from a direct write.
        isBookCase = added ? 1 : 0;
    }

    public boolean isAddEntrance() {
        return addEntrance;
    }

    public void setAddEntrance(boolean addEntrance) {
        this.addEntrance = addEntrance;
    }

    public boolean isSelectDelete() {
        return selectDelete;
    }

    public void setSelectDelete(boolean selectDelete) {
        this.selectDelete = selectDelete;
    }

    /**
     * A service the book belongs to. required is 1 for a required (exam) service.
     */
    public static class Server extends BaseBean {
        /**
         * Static nested class, so each Server is serialized on its own, with no link to an outer
         * EpaperInfo.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String logo;
        /**
         * Unlike the other Server fields it has only a getter, so only the server answer fills it.
         */
        private int required;

        public Server() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getRequired() {
            return required;
        }
    }
}
