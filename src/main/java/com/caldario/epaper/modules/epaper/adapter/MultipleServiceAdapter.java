/*
 * Lists services for TemplateListAdapter, each row showing a service's name and a logo loaded by
 * ImageLoader with the head-image options. createViewHolder finds the two views once, and
 * bindViewHolder fills them from a CheckValidServiceBean; viewType is not used.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.modules.me.adapter.TemplateListAdapter;
import com.caldario.epaper.util.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MultipleServiceAdapter extends TemplateListAdapter<CheckValidServiceBean>
{
	public MultipleServiceAdapter(List<CheckValidServiceBean> multipleItems)
	{
		super(multipleItems);
	}

	@Override
	public int getItemLayoutId(int viewType)
	{
		return R.layout.item_multiple_services;
	}

	@Override
	public Object createViewHolder(View view, int viewType)
	{
		MultipleServiceViewHolder holder = new MultipleServiceViewHolder();
		holder.logo = (ImageView) view.findViewById(R.id.iv_service_logo);
		holder.name = (TextView) view.findViewById(R.id.tv_service_name);
		return holder;
	}

	@Override
	public void bindViewHolder(CheckValidServiceBean service, Object viewHolder, int viewType)
	{
		MultipleServiceViewHolder holder = (MultipleServiceViewHolder) viewHolder;
		holder.name.setText(service.name);
		// An OutOfMemoryError thrown while starting the logo load is caught and ignored, so the
		// bind still completes with the name already set.
		try
		{
			ImageLoader.getInstance().displayImage(service.logo, holder.logo, AppConstants.getHeadImageOptions());
		}
		catch (OutOfMemoryError e)
		{

		}
	}
    
	private class MultipleServiceViewHolder
	{
		public ImageView logo;
		public TextView name;
	}
}
