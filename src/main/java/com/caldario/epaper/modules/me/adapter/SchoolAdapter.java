/*
 * Lists schools by name, with a checkbox that marks at most one selected school. Each row's
 * checkbox is set on every bind by comparing the row's school with the selection using equals.
 * toggleSelection flips the selection for a school that is in the list and redraws, while
 * setSelected only stores the value. addSchools and clearSchools change the list passed to the
 * constructor in place.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.mobilelib.utils.ViewHolderUtils;

import java.util.List;

/**
 * 学校列表的适配器
 */
public class SchoolAdapter extends BaseAdapter {

    private List<SchoolDetail> schools;
    /**
     * Compared with each row using equals; null means no row is checked.
     */
    private SchoolDetail selected;
    private Context context;

    public SchoolAdapter(Context context, List<SchoolDetail> schools, SchoolDetail selected) {
        this.context = context;
        this.schools = schools;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return schools != null ? schools.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_choose_school, null);
        }
        CheckBox chooseBox = (CheckBox) ViewHolderUtils.get(convertView, R.id.chooseSchoolBox);
        TextView schoolNameTV = (TextView) ViewHolderUtils.get(convertView, R.id.chooseSchoolTV);
        SchoolDetail detail = (SchoolDetail) getItem(position);
        // Every branch sets the checkbox explicitly, because a recycled row may still be checked
        // from the school it showed before.
        if (selected != null) { //设置默认学校
            if (selected.equals(detail)) {
                chooseBox.setChecked(true);
            } else {
                chooseBox.setChecked(false);
            }
        } else {
            chooseBox.setChecked(false);
        }
        schoolNameTV.setText(detail.getSchoolName());
        return convertView;
    }

    /**
     * 添加学校列表
     */
    public void addSchools(List<SchoolDetail> schools) {
        // Appends only when the adapter has a list, then redraws the rows.
        if (this.schools != null) {
            this.schools.addAll(schools);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 清空学校列表
     */
    public void clearSchools() {
        if (schools != null && !schools.isEmpty()) {
            schools.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * 设置被选中的学校
     */
    public void setSelected(SchoolDetail school) {
        // Does not call notifyDataSetChanged, so visible checkboxes change only when the list next
        // redraws.
        selected = school;
    }

    /**
     * 切换选中状态
     */
    public void toggleSelection(SchoolDetail school) {
        if (school != null && schools != null) {
            // A school not found in the list (indexOf uses equals) leaves the selection unchanged,
            // though the list still redraws. Choosing the selected school again clears it:
            // toggling A twice goes A, then null, and toggling B after A moves the mark to B.
            if (schools.indexOf(school) != -1) {
                if (selected != null && selected.equals(school)) {
                    selected = null;
                } else {
                    selected = school;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * 返回被选中的学校
     */
    public SchoolDetail getSelected() {
        return selected;
    }
}
