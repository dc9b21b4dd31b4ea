/*
 * Stand-in for com.jude.rollviewpager.adapter.StaticPagerAdapter of the RollViewPager library
 * (served only from JitPack, not from the registries this build uses): a support PagerAdapter
 * whose pages are plain views made by getView.
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class StaticPagerAdapter extends PagerAdapter {

    /**
     * Makes the view of one page; the adapter adds it to the pager and removes it again when
     * the pager drops the page.
     */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = getView(container, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
