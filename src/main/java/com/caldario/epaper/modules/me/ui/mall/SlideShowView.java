/*
 * Wraps RollPagerView with a hint style and play delay fixed in the constructor, and turns a
 * service list into pages through a private StaticPagerAdapter. Each setServices call replaces the
 * adapter with one built on a copy of the list. Later changes to the caller's list therefore do
 * not reach the banner until setServices is called again.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.caldario.epaper.modules.me.bean.Service;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner at the top of the mall: one page per promoted service (ItemServiceBrief: logo,
 * name, prices and the time left of the offer; a tap opens the service), turning by itself every
 * few seconds, with dots for the pages.
 */
public class SlideShowView extends RollPagerView {

    private static final int PLAY_DELAY_MS = 4000;
    private static final int COLOR_DOT_FOCUS = 0xFF2E9E5B;
    private static final int COLOR_DOT_NORMAL = 0xFFFFFFFF;

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot colours and the 4000 ms turn interval are set once here; setServices does not
        // touch them.
        setHintView(new ColorPointHintView(context, COLOR_DOT_FOCUS, COLOR_DOT_NORMAL));
        setPlayDelay(PLAY_DELAY_MS);
    }

    public void setServices(List<Service> services) {
        setAdapter(new ServicePagerAdapter(services));
    }

    private static class ServicePagerAdapter extends StaticPagerAdapter {
        private final List<Service> services = new ArrayList<Service>();

        ServicePagerAdapter(List<Service> services) {
            // A null list gives an adapter with zero pages rather than an exception.
            if (services != null) {
                this.services.addAll(services);
            }
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new ItemServiceBrief is built on every call, with the container's context, and
            // bound to the service at that position.
            ItemServiceBrief page = new ItemServiceBrief(container.getContext());
            page.bind(services.get(position));
            return page;
        }
    }
}
