/*
 * Feeds a RecyclerView with a list of services, optionally preceded by one banner row that shows
 * the top services in a SlideShowView. While topServices is non-empty, row 0 is the banner and
 * every service row is shifted down by one, so getItemCount, getItemViewType, onCreateViewHolder
 * and onBindViewHolder all apply the same offset. setServices and setTopServices swap in new lists
 * and refresh the whole view. On a service row, both the buy button and the row itself open the
 * service detail through MeNavigator with the same arguments.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.ui.mall.SlideShowView;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MallServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so the counts work before any data arrives; setServices replaces this reference
     * rather than copying into it.
     */
    private List<Service> services = new ArrayList<Service>();
    /**
     * A non-empty list is what switches the banner row on; onBindViewHolder hands the whole list
     * to the banner.
     */
    private List<Service> topServices = new ArrayList<Service>();
    /**
     * Used for navigation and for resolving dimension resources while binding.
     */
    private Activity activity;

    public MallServiceAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Relies on getItemViewType, which gives view type 0 to the banner row alone.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // the first row is the banner while there are top services
        if (viewType == 0 && topServices.size() > 0) {
            View view = View.inflate(viewGroup.getContext(),
                    R.layout.item_micro_mall_top_sub, null);
            return new BannerViewHolder(view);
        } else {
            View view = View.inflate(viewGroup.getContext(),
                    R.layout.item_micro_mall, null);
            return new ServiceViewHolder(view);
        }
    }

    /**
     * Maps adapter positions to list indexes. For example, with 3 top services and 5 services
     * there are 6 rows: position 0 binds the banner, and position 3 binds services.get(2).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && topServices != null && topServices.size() > 0) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.slideShowView.setServices(topServices);
        } else {
            final ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;

            // 1 when the banner occupies row 0, otherwise 0; subtracted from the position to get
            // the service index.
            int topServiceNum = 0;
            if (topServices != null && topServices.size() > 0) {
                topServiceNum = 1;
            }
            final Service service = services.get(position - topServiceNum);
            // A new listener is set on every bind and captures this row's service, so a recycled
            // holder always opens the item it currently shows.
            serviceViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeNavigator.jumpToServiceDetail(activity,
                            R.string.go_back,
                            service.getId(),
                            service.getSign(),
                            1004,
                            "");
                }
            });
            serviceViewHolder.nameText.setText(service.getName());
            // The line count is only known after layout, so the top margin is set in a one-shot
            // layout callback: 1 dp when the name wraps onto more lines, 8 dp when it fits on one.
            serviceViewHolder.nameText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first because setLayoutParams below triggers another layout pass,
                    // which would otherwise call this listener again.
                    serviceViewHolder.nameText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (serviceViewHolder.nameText.getLineCount() > 1) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) serviceViewHolder.nameText.getLayoutParams();
                        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_1);
                        serviceViewHolder.nameText.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) serviceViewHolder.nameText.getLayoutParams();
                        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_8);
                        serviceViewHolder.nameText.setLayoutParams(layoutParams);
                    }

                }
            });

            String url = services.get(position - topServiceNum).getLogo();
            if (TextUtils.isEmpty(url)) {
                url = "drawable://" + R.drawable.ic_launcher;
            }
            ImageLoader.getInstance().displayImage(url, serviceViewHolder.logo,
                    AppConstants.getHeadImageOptions());
            // The free badge is hidden for every row in this list.
            serviceViewHolder.freeIcon.setVisibility(View.GONE);
            // Both period views are set visible or hidden on every bind, so a recycled holder
            // never keeps the previous row's state.
            if (service.getPeriod() == null || "".equals(service.getPeriod())) {
                serviceViewHolder.periodTimeText.setVisibility(View.GONE);
                serviceViewHolder.periodText.setVisibility(View.GONE);
            } else {
                serviceViewHolder.periodTimeText.setText(service.getPeriod());
                serviceViewHolder.periodTimeText.setVisibility(View.VISIBLE);
                serviceViewHolder.periodText.setVisibility(View.VISIBLE);
            }

            // Tapping anywhere on the row does the same as the buy button.
            serviceViewHolder.handleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeNavigator.jumpToServiceDetail(activity,
                            R.string.go_back,
                            service.getId(),
                            service.getSign(),
                            1004,
                            "");
                }
            });
        }
    }

    /**
     * Holds the child views of a service row, looked up once when the holder is created.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView buyButton;
        public ImageView logo;
        public TextView  nameText;
        public TextView  periodText;
        public TextView  periodTimeText;
        public View      handleItem;
        public ImageView freeIcon;

        public ServiceViewHolder(View view) {
            super(view);
            buyButton = (ImageView) view.findViewById(R.id.btn_item_buy_service);
            logo = (ImageView) view.findViewById(R.id.iv_service_logo);
            nameText = (TextView) view.findViewById(R.id.tv_service_name);
            periodTimeText = (TextView) view.findViewById(R.id.suit_period_time);
            periodText = (TextView) view.findViewById(R.id.suit_period);
            handleItem = view.findViewById(R.id.handle_item_service);
            freeIcon = (ImageView) view.findViewById(R.id.img_item_free);
        }
    }

    /**
     * Holds the slideshow widget that makes up the whole banner row.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        public SlideShowView slideShowView;

        public BannerViewHolder(View view) {
            super(view);
            slideShowView = (SlideShowView) view.findViewById(R.id.slide_show_view);
        }
    }


    /**
     * One extra row for the banner when there are top services; for example, 2 top services and 4
     * services give 5.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (topServices != null && topServices.size() > 0) {
            size += 1 + services.size();
        } else {
            size += services.size();
        }
        return size;
    }

    /**
     * Every position gets its own view type, which is how onCreateViewHolder tells row 0 from the
     * rest. Without top services the types start at 1, so a holder made for a service row is never
     * bound as the banner, nor the banner's holder as a service row.
     */
    @Override
    public int getItemViewType(int position) {
        return topServices != null && topServices.size() > 0 ? position : position + 1;
    }

    /**
     * A null list is ignored and the previous data is kept; the list is kept by reference, so
     * later changes made by the caller show up after the next refresh.
     */
    public void setServices(List<Service> services) {
        if (services != null) {
            this.services = services;
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored; an empty list removes the banner row on the next refresh.
     */
    public void setTopServices(List<Service> topServices) {
        if (topServices != null) {
            this.topServices = topServices;
            notifyDataSetChanged();
        }
    }
}
