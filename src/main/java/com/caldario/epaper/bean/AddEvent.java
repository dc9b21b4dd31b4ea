/*
 * Carries one bookcase action from the screen that posts it to the event-bus subscribers; the
 * event code is fixed when the object is built, and the other fields are filled through setters
 * before posting.
 */
package com.caldario.epaper.bean;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;

/**
 * Bookcase event posted on the event bus: 2 asks to open book management, 3 says a book's
 * delete checkbox changed (select tells which way, epaperInfo which book).
 */
public class AddEvent {

    /**
     * Set only by the constructor; subscribers branch on it.
     */
    private int event;
    /**
     * For event 3: true when the book's checkbox was ticked, false when it was cleared.
     */
    private boolean select;
    private String productId;
    private EpaperInfo epaperInfo;

    public AddEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public EpaperInfo getEpaperInfo() {
        return epaperInfo;
    }

    public void setEpaperInfo(EpaperInfo epaperInfo) {
        this.epaperInfo = epaperInfo;
    }
}
