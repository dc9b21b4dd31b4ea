/*
 * ListView adapter for offline books described by EpaperInfo. getView reuses the recycled row when
 * there is one, looks up its children through ViewHolderUtil, and fills in the title, formatted
 * file size, issue count, the free and required badges, and the cover. Before each refresh, the
 * notifyDataSetChanged override tells a hosting OfflineBookActivity whether to show its empty
 * view.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.ui.OfflineBookActivity;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.mobilelib.utils.ViewHolderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class OfflineBookAdapter extends BaseAdapter
{
    /**
     * Kept by reference; changes made by the caller are shown after notifyDataSetChanged.
     */
    private List<EpaperInfo> data;
    private Context context;

    private DisplayImageOptions imageOptions;

    public OfflineBookAdapter(Context context, List<EpaperInfo> data)
    {
        this.context = context;
        this.data = data;
        // Covers are cached in memory and on disk, and the same placeholder is shown while loading
        // and on failure.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading
                (R.drawable.item_load_icon).showImageOnFail(R.drawable.item_load_icon).build();
    }

    @Override
    public int getCount()
    {
        return data == null || data.isEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data == null || data.isEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // A new row is inflated only when there is no recycled view to reuse.
        if (view == null)
            view = View.inflate(context, R.layout.adapter_offline_directory_item, null);

        TextView titleTv = (TextView) ViewHolderUtil.get(view, R.id.item_offline_title_tv);
        ImageView contentIv = (ImageView) ViewHolderUtil.get(view, R.id.item_offline_iv);
        TextView sizeTv = (TextView) ViewHolderUtil.get(view, R.id.item_offline_size_tv);
        TextView stageTv = (TextView) ViewHolderUtil.get(view, R.id.item_offline_stage_tv);
        View offlineItemFree = ViewHolderUtil.get(view, R.id.offline_item_free);
        View kaoShiTv = ViewHolderUtil.get(view, R.id.kao_shi);
        EpaperInfo info = (EpaperInfo) getItem(position);
        // Both badges are set visible or hidden on every bind, so recycled rows do not keep
        // earlier state.
        offlineItemFree.setVisibility(info.getIsFree()==1?View.VISIBLE:View.GONE);
        titleTv.setText(info.getProductName());
        sizeTv.setText(FileImageUtils.formatFileSize(info.getLength()));
        stageTv.setText(info.getSize() + "期资源");
        kaoShiTv.setVisibility(info.getRequired()==1?View.VISIBLE:View.GONE);
        // Wrapping the ImageView in ImageViewAware lets the loader size and track the target view.
        ImageLoader.getInstance().displayImage(info.getCover(), new ImageViewAware(contentIv), imageOptions);
        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Only acts when the context is an OfflineBookActivity. An empty list shows the empty
        // view, while a null or non-empty list hides it.
        if (context instanceof OfflineBookActivity)
        {
            if (data != null && data.size() == 0) {
				((OfflineBookActivity) context).showEmptyView();
			} else {
				((OfflineBookActivity) context).hideEmptyView();
			}
        }

        super.notifyDataSetChanged();
    }
}
