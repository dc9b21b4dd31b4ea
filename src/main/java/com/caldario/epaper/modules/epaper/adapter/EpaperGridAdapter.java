/*
 * A RecyclerView adapter for the bookcase grid in which each row is one BookCaseItemView holding
 * up to three books. pageSize 3 makes the base class group the book list into rows of three with
 * no header rows, and each bind passes that row's books and the current edit mode to the view.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.bookcase.BookCaseItemView;

public class EpaperGridAdapter extends BaseEpaperAdapter<RecyclerView.ViewHolder,BookCaseItemView,EpaperInfo> {
    private Fragment fragment;
    private float itemWidth;
    private float itemHeight;
    private boolean editMode = false;//是否处于可编辑状态

    public EpaperGridAdapter(Fragment fragment,float itemWidth,float itemHeight) {
    	// Three books per row: 7 books give 3 rows, the last holding one.
    	pageSize = 3;
        this.fragment = fragment;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }
    /**
     * Only the flag changes; rows show the new mode after the next bind, so the caller has to
     * refresh.
     */
    public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
    @Override
    protected int getHeaderCount() {
        return 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row view gets the fragment and the same item width and height.
        return new ItemViewHolder(new BookCaseItemView(parent.getContext(),this.fragment,itemWidth,itemHeight));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	ItemViewHolder itemHolder = (ItemViewHolder)holder;
        itemHolder.card.bind(getPageItems(position),editMode);
    }
    static class ItemViewHolder extends RecyclerView.ViewHolder{
    	BookCaseItemView card;
		public ItemViewHolder(BookCaseItemView itemView) {
			super(itemView);
			card = itemView;
		}
    	
    }
}
