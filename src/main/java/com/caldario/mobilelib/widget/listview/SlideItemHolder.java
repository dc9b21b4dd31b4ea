/*
 * Holds one flag that a SlideView sets on its tagged holder when its delete button is clicked,
 * read back by the adapter through isNeedInflate.
 */
package com.caldario.mobilelib.widget.listview;

/**
 * Base of the view holders of a SlideListView row. A row whose delete button was used is marked
 * needInflate: its adapter builds a fresh row instead of reusing it.
 */
public class SlideItemHolder {

    private boolean needInflate;

    public void setNeedInflate(boolean needInflate) {
        this.needInflate = needInflate;
    }

    public boolean isNeedInflate() {
        return needInflate;
    }
}
