/*
 * Lists servers for TemplateListAdapter with a name on each row. A server whose name equals the
 * fixed literal shows a text label in place of an icon; every other server shows its logo, loaded
 * by ImageLoader with the head-image options. createViewHolder finds the three views once, and
 * viewType is not used.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.adapter.TemplateListAdapter;
import com.caldario.epaper.util.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceChooseAdapter extends TemplateListAdapter<EpaperInfo.Server>
{
	public ServiceChooseAdapter(List<EpaperInfo.Server> multipleItems)
	{
		super(multipleItems);
	}

	@Override
	public int getItemLayoutId(int viewType)
	{
		return R.layout.item_choose_service;
	}

	@Override
	public Object createViewHolder(View view, int viewType)
	{
		ServiceViewHolder holder = new ServiceViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
		holder.serviceName = (TextView) view.findViewById(R.id.tv_service_name);
		holder.allLabel = (TextView) view.findViewById(R.id.tv_all);
		return holder;
	}

	@Override
	public void bindViewHolder(EpaperInfo.Server server, Object viewHolder, int viewType)
	{
		ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
		holder.serviceName.setText(server.getName());

		try
		{
			// Both branches set both visibilities, so the result does not depend on what an
			// earlier bind of the same views left showing.
			if (server.getName().equals("全部服务"))
			{
				holder.allLabel.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
			}
			else
			{
				holder.allLabel.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(server.getLogo(), holder.icon, AppConstants.getHeadImageOptions());
			}
		}
		catch (OutOfMemoryError e)
		{
		}

	}

	class ServiceViewHolder
	{
		/** 图标 */
		public ImageView icon;
		/** 名称 */
		public TextView  serviceName;
		/** 全部 */
		public TextView allLabel;
	}
}
