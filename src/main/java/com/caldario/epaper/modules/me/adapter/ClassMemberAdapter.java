/*
 * Shows class members in one of two layouts chosen by mode. Mode 1 uses a grid item with avatar,
 * name and a left divider, while any other mode shows at most five avatars and nothing else.
 * Members live in an internal list that starts empty; addMembers fills it and clearMembers empties
 * it, and each is followed by a redraw. A member with no avatar URL gets the bundled about_icon
 * instead.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.util.AppConstants;
import com.caldario.mobilelib.utils.ViewHolderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员网格列表的适配器
 */
public class ClassMemberAdapter extends BaseAdapter {

    private List<ClassMember> members = new ArrayList<ClassMember>();
    private Context context;
    /**
     * Set once in the constructor and read by getCount and getView. Since it never changes, every
     * recycled view was inflated with the layout the current branch expects.
     */
    private int mode = 1; //列表的模式：联系人模式或班详情按钮模式

    public ClassMemberAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        if (mode == 1) {
            return members.size();
        } else {
            // Outside mode 1 the count is capped at five: for example, 8 members show 5 avatars
            // and 3 members show 3.
            return members.size() > 5 ? 5 : members.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (mode == 1) {
                convertView = View.inflate(context, R.layout.item_class_member, null);
            } else {
                convertView = View.inflate(context, R.layout.item_class_detail_member, null);
            }
        }
        if (mode == 1) {
            View leftSplitLine = ViewHolderUtils.get(convertView, R.id.item_class_member_left_split_line);
            ImageView userAvatar = (ImageView) ViewHolderUtils.get(convertView, R.id.iv_user_avatar);
            TextView userName = (TextView) ViewHolderUtils.get(convertView, R.id.tv_user_name);
            //每行第一个条目不显示左侧分割线
            if (position % 3 == 0) {
                leftSplitLine.setVisibility(View.INVISIBLE);
            } else {
                leftSplitLine.setVisibility(View.VISIBLE);
            }
            if (position < members.size()) { //当前条目在列表范围内
                ClassMember member = members.get(position);
                String classMemberAvatar = member.getAvatar();
                userName.setText(member.getUserName());
                // Both branches load through ImageLoader with the same head-image options; only
                // the URL differs.
                if (TextUtils.isEmpty(classMemberAvatar)) {
                    classMemberAvatar = "drawable://" + R.drawable.about_icon;
                    ImageLoader.getInstance().displayImage(classMemberAvatar, userAvatar, AppConstants.getHeadImageOptions());
                } else {
                    ImageLoader.getInstance().displayImage(classMemberAvatar, userAvatar, AppConstants.getHeadImageOptions());
                }
            }
        } else {
            ImageView userAvatar = (ImageView) ViewHolderUtils.get(convertView, R.id.iv_user_avatar);
            // Only the avatar view is looked up and bound in this mode.
            if (position < members.size()) {
                String avatar = members.get(position).getAvatar();
                if (TextUtils.isEmpty(avatar)) {
                    avatar = "drawable://" + R.drawable.about_icon;
                    ImageLoader.getInstance().displayImage(avatar, userAvatar, AppConstants.getHeadImageOptions());
                } else {
                    ImageLoader.getInstance().displayImage(avatar, userAvatar, AppConstants.getHeadImageOptions());
                }
            }
        }
        return convertView;
    }

    /**
     * 清空成员列表
     */
    public void clearMembers() {
        if (members != null || !members.isEmpty()) {
            members.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * 添加班级成员列表
     */
    public void addMembers(List<ClassMember> members) {
        // members is set at declaration and never reassigned, so new members are always appended
        // and the grid refreshed once. A null list adds nothing.
        if (this.members != null && members != null) {
            this.members.addAll(members);
            this.notifyDataSetChanged();
        }
    }
}
