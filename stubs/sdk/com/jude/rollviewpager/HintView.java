/*
 * Stand-in for com.jude.rollviewpager.HintView of the RollViewPager library (served only from
 * JitPack, not from the registries this build uses): the page indicator RollPagerView keeps up
 * to date.
 */
package com.jude.rollviewpager;

public interface HintView {

    /** The pager now has count pages. */
    void setCount(int count);

    /** Page position is showing. */
    void setCurrent(int position);
}
