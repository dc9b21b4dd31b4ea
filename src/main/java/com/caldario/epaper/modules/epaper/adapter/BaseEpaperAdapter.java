/*
 * A RecyclerView adapter base that shows a flat item list as pages of pageSize items, one adapter
 * position per page plus the header rows a subclass reports. Subclasses set pageSize, supply
 * getHeaderCount and bind each page through getPageItems.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEpaperAdapter<VH extends RecyclerView.ViewHolder, V extends View, T extends BaseBean>
		extends RecyclerView.Adapter<VH> {

	private final String tag = "EpaperFragment";

	protected abstract int getHeaderCount();

	protected List<T> items = new ArrayList<T>();
	protected int pageSize = 1;

	/**
	 * A null argument is ignored; otherwise the caller's list is stored as given and the whole
	 * view is refreshed.
	 */
	public void setItems(List<T> newItems) {
		if (null != items && null != newItems) {
			items = newItems;
			notifyDataSetChanged();
		}
	}

	public List<T> getItems() {
		return this.items;
	}

	@Override
	public int getItemCount() {
		// The page count is rounded up, plus the headers: 7 items with pageSize 3 give 7 / 3 = 2,
		// and the remainder 1 adds a page, so 3 rows when there are no headers.
		return items.size() % pageSize == 0 ? items.size() / pageSize
				+ getHeaderCount() : items.size() / pageSize + 1
				+ getHeaderCount();
	}

	/**
	 * 按页获取当前的items
	 */
	protected List<T> getPageItems(int page) {
		List<T> list = new ArrayList<>();
		if (pageSize > 0) {
			for (int i = 0; i < pageSize; i++) {
				// Takes indexes page*pageSize up to page*pageSize+pageSize-1 and drops those past
				// the end: page 2 of 7 items at size 3 yields only index 6.
				if (pageSize * page + i < items.size()) {
					list.add(items.get(pageSize * page + i));
				}
			}
		}
		return list;
	}

}
