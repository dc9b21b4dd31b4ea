/*
 * A list adapter for service types: each row shows the service type name and an icon whose
 * visibility follows the service's selected flag. Rows keep their views in a holder stored in the
 * view's tag.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ServiceDetail;

import java.util.List;

public class ServiceDetailAdapter extends BaseAdapter{

	private Context context;
	private List<ServiceDetail> services;

	public ServiceDetailAdapter(Context context, List<ServiceDetail> services) {
		this.context = context;
		this.services = services;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return services==null?0:services.size();
	}

	@Override
	public Object getItem(int position) {
		return services==null||services.isEmpty()?null:services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceViewHolder holder = null;
		// The holder is created once per inflated row and read back from the tag when the list
		// view reuses the row.
		if(convertView==null){
			holder = new ServiceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_pop_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_pop_img);
			convertView.setTag(holder);
		}else{
			holder = (ServiceViewHolder) convertView.getTag();
		}
		holder.title.setText(services.get(position).getServiceTypeName());
		// The icon is hidden when the service is selected and shown otherwise; both branches set
		// it, so a reused row never keeps the previous row's state.
		if(services.get(position).isSelect()){
			holder.icon.setVisibility(View.GONE);
		}else{
			holder.icon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public static class ServiceViewHolder{
		TextView title;
		ImageView icon;
	}
}
