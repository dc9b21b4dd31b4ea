/*
 * Shows the user's own services as rows of ServiceDetail. Rows enter only through addItems, which
 * creates the list when needed and skips entries marked deleted; clearItems empties it in place.
 * Each bind loads the logo, then picks a status label and an expiry line from isVip, isbExpired,
 * sign, isFree and isShow. The same public list is exposed through getItems, so callers and the
 * adapter share one list.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.DateUtil;
import com.caldario.libs.utils.CWLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Stays null until the first addItems call; getItemCount treats null as empty.
	 */
	public List<ServiceDetail> items;
	private Context mContext;
	private Handler           handler = new Handler();

	public MyServicesAdapter(Context context, List<ServiceDetail> items) {
		this.mContext = context;
	}

	public static class MyServicesViewHolder extends RecyclerView.ViewHolder {
		ImageView logo;
		TextView nameText;
		TextView expireText;
		TextView levelText;
		TextView areaText;
		ImageView arrow;

		public MyServicesViewHolder(View view) {
			super(view);
			logo = (ImageView) view.findViewById(R.id.my_services_logo);
			nameText = (TextView) view.findViewById(R.id.my_services_name);
			expireText = (TextView) view.findViewById(R.id.my_services_expire);
			levelText = (TextView) view.findViewById(R.id.my_services_level);
			areaText = (TextView) view.findViewById(R.id.my_services_area);
			arrow = (ImageView)view.findViewById(R.id.iv_arrow);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createServicesViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindServicesViewHolder((MyServicesViewHolder) holder, position);
	}

	/**
	 * Passing the parent with attachToRoot false lets the row pick up the RecyclerView's layout
	 * params without being added to it here.
	 */
	public MyServicesViewHolder createServicesViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.adapter_my_services, parent, false);
		return new MyServicesViewHolder(view);
	}

	/**
	 * Status label order: a VIP entry reads one label when sign is 3 and another otherwise; a
	 * non-VIP entry that has not expired gets a trial label; an expired one shows a yellow arrow
	 * when isShow is 1 and a gray arrow otherwise.
	 */
	public void bindServicesViewHolder(MyServicesViewHolder holder, int position) {
		CWLog.e("MyServicesAdapter", "onBindViewHolder: ");
		ServiceDetail serviceDetail = items.get(position);
		// Stores the bound item on the row view, so code that only holds the view can find its
		// ServiceDetail.
		holder.itemView.setTag(serviceDetail);
		String logoUrl = serviceDetail.getLogoUrl();
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(logoUrl)?"drawable://"+ R.drawable.ic_launcher:logoUrl, holder.logo, AppConstants.getHeadImageOptions());

		String name = serviceDetail.getServiceTypeName();
		holder.nameText.setText(name);
		if (serviceDetail.isVip()) {
			if(serviceDetail.getSign()==3){
				holder.expireText.setText("已获取");
			}else {
				holder.expireText.setText("已购买");
			}
		} else if (!serviceDetail.isbExpired()) {
			holder.expireText.setText("试用中");
		}else {
			if(serviceDetail.getIsShow()==1 && serviceDetail.isbExpired()) {
				holder.expireText.setText("已过期");
				holder.arrow.setBackgroundResource(R.drawable.btn_icon_yellow);
			}else {
				holder.expireText.setText("已下架");
				holder.arrow.setBackgroundResource(R.drawable.btn_icon_gray);
			}
		}

		// A non-empty expiry time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", which
		// drops the time of day. A null or empty value is left as it is and is concatenated
		// directly into the labels below.
		String expireTime = serviceDetail.getExpireTime();
		if (null != expireTime && !"".equals(expireTime)) {
			expireTime = expireTime == null ? "" :
					DateUtil.formatDate(serviceDetail.getExpireTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		}

		// VIP with sign 1 and isFree 0 shows a permanent-use line; other VIP entries and unexpired
		// trials show the date followed by an expiry suffix; expired entries show an expired-on
		// line and hide the area tag.
		if (serviceDetail.isVip()) {
			if (serviceDetail.getSign()==1 && serviceDetail.getIsFree()==0) {
				holder.levelText.setVisibility(View.VISIBLE);
				holder.areaText.setVisibility(View.VISIBLE);
				holder.areaText.setText("VIP");
				holder.levelText.setText("永久使用");
			} else {
				holder.levelText.setVisibility(View.VISIBLE);
				holder.areaText.setVisibility(View.VISIBLE);
				holder.areaText.setText("VIP");
				holder.levelText.setText(expireTime + "到期");
			}
		} else if (!serviceDetail.isbExpired()) {// 限时试用
			holder.levelText.setVisibility(View.VISIBLE);
			holder.areaText.setVisibility(View.VISIBLE);
			holder.areaText.setText("试用");
			String basic = expireTime + "到期";
			holder.levelText.setText(basic);
		} else {
			holder.levelText.setVisibility(View.VISIBLE);
			holder.levelText.setText("已于" + expireTime + "过期");
			holder.areaText.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Clears in place, so a list obtained earlier from getItems is emptied as well; nothing
	 * happens while the list is still null.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the current rows rather than replacing them, and leaves out entries whose
	 * isDeleted is true. A null dataset adds nothing and does not trigger a refresh.
	 */
	public void addItems(List<ServiceDetail> dataset) {
		if (items == null) {
			items = new ArrayList<>();
		}
		if (dataset != null) {
			int start = getItemCount();
			for (ServiceDetail serviceDetail : dataset) {
				if (!serviceDetail.isDeleted()) {
					items.add(serviceDetail);
				}
			}
			notifyDataSetChanged();
		}
	}

	public List<ServiceDetail> getItems() {
		return items;
	}

	/**
	 * VIP or unexpired entries get type 2 and all others get type 1. onCreateViewHolder ignores
	 * the type, so both types inflate the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		ServiceDetail serviceDetail = items.get(position);
		if (serviceDetail.isVip()) {
			return 2;
		} else if (!serviceDetail.isbExpired()) {
			return 2;
		} else {
			if(serviceDetail.getIsShow()==1 && serviceDetail.isbExpired()) {
				return 1;
			}else {
				return 1;
			}

		}
	}
}
