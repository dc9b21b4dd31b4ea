/*
 * Fills each row of a list of classes with the class name, a teacher name picked from the class
 * members, the school name and an avatar. For roles 1, 2 and 3 a join button replaces the detail
 * arrow. Pressing join opens a confirmation dialog whose OK button calls joinClass, which sends
 * the request through MeDao using the id of parentClass, or 0 when there is none. On success the
 * joined class is saved as the default, set as the application's current class and announced by
 * broadcast, and the hosting activity finishes with RESULT_OK, so the context must be an Activity.
 * The list passed in is kept, and clearClasses and addClasses change it in place.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.SelectObject;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Member;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.mobilelib.utils.ViewHolderUtils;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 班级列表的条目适配器
 */
public class ClassAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, so clearClasses and addClasses change the
     * caller's list as well.
     */
    private List<Clazz> classes;
    private Context context;
    /**
     * Compared with 1, 2 and 3 in getView: any of these shows the join button and hides the arrow,
     * and any other value does the reverse.
     */
    private int role;
    private Clazz selected; //被选中的班级
    /**
     * Its id is sent as the parent id when joining; when it is null, 0 is sent instead.
     */
    private Clazz parentClass;

    public ClassAdapter(Context context, List<Clazz> clazzes, int role,
                        Clazz selected, Clazz parentClass) {
        this.context = context;
        this.classes = clazzes;
        this.selected = selected;
        this.role = role;
        this.parentClass = parentClass;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view rather than an exception.
        return classes != null ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return classes != null && !classes.isEmpty() ? classes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_class, null);
        }
        TextView className = (TextView) ViewHolderUtils.get(convertView, R.id.tv_item_class);
        TextView teacherName = (TextView) ViewHolderUtils.get(convertView, R.id.tv_teacher_name);
        TextView schoolName = (TextView) ViewHolderUtils.get(convertView, R.id.tv_school_name);
        ImageView classAvatar = (ImageView) ViewHolderUtils.get(convertView, R.id.iv_class_avatar);
        ImageView toClassDetail = (ImageView) ViewHolderUtils.get(convertView, R.id.iv_arrow_right);
        Button applyJoinIn = (Button) ViewHolderUtils.get(convertView, R.id.btn_join_class);
        className.setText(((SelectObject) getItem(position)).getName());
        Member chargeTeacher = null;
        // The teacher line is shown only when the class has members. Among them, the first whose
        // getRote() is 2 and getIsAdmin() is 1 is taken; if none matches, the line stays visible
        // with empty text. The text is reset rather than left alone because a recycled row may
        // still hold the previous class's teacher.
        if (classes.get(position).getMembers() != null && classes.get(position).getMembers().size() > 0) {
            for (Member mem : classes.get(position).getMembers()) {
                if (mem.getRote() == 2 && mem.getIsAdmin() == 1) {
                    chargeTeacher = mem;
                    break;
                }
            }
            if (chargeTeacher != null) {
                teacherName.setText(chargeTeacher.getUserName());
            } else {
                teacherName.setText("");
            }
            teacherName.setVisibility(View.VISIBLE);
        } else {
            teacherName.setVisibility(View.GONE);
        }
        // A null school name hides the line, while an empty one keeps it visible with no text.
        if (classes.get(position).getSchoolName() != null) {
            schoolName.setText(classes.get(position).getSchoolName());
            schoolName.setVisibility(View.VISIBLE);
        } else {
            schoolName.setVisibility(View.GONE);
        }
        String classAvatarURL = classes.get(position).getClassAvatar();
        if (TextUtils.isEmpty(classAvatarURL)) {
            classAvatarURL = "drawable://" + R.drawable.about_icon;
            ImageLoader.getInstance().displayImage(classAvatarURL, classAvatar, AppConstants.getHeadImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(classAvatarURL, classAvatar, AppConstants.getHeadImageOptions());
        }
        // The listener is set again on every bind, so a recycled row always acts on the position
        // it currently shows.
        if (role == 2 || role == 3 || role == 1) {
            applyJoinIn.setVisibility(View.VISIBLE);
            applyJoinIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class is looked up when the button is pressed, using the position
                    // captured at bind time.
                    final Clazz clazz = classes.get(position);
                    if (clazz != null) {
                        ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitle("提示");
                        dialog.setMessage(context.getString(R.string.str_jion_class_confrim_hint_head) + clazz.getClassName()
                                + "," + context.getString(R.string.str_jion_class_confrim_hint_tail));
                        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                joinClass(clazz);
                            }
                        });
                        // Only the OK button leads to joinClass; cancel does nothing beyond
                        // closing the dialog.
                        dialog.setNegativeButton(android.R.string.cancel, null);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            });
            toClassDetail.setVisibility(View.GONE);
        } else {
            applyJoinIn.setVisibility(View.GONE);
            toClassDetail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * The list is refreshed only when there was something to remove, so clearing an empty or null
     * list triggers no redraw.
     */
    public void clearClasses() {
        if (classes != null && !classes.isEmpty()) {
            classes.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing list rather than replacing it, then redraws once; nothing happens if
     * either list is null.
     */
    public void addClasses(List<Clazz> classes) {
        if (this.classes != null && classes != null) {
            this.classes.addAll(classes);
            this.notifyDataSetChanged();
        }
    }

    public SelectObject getSelected() {
        return selected;
    }

    /**
     * Stores the chosen class and asks the list to redraw.
     */
    public void setSelected(Clazz selected) {
        this.selected = selected;
        this.notifyDataSetChanged();
    }

    private void joinClass(final Clazz clazz) {
        // The second argument is always 1. The user id string given to RequestCallback comes from
        // the application's stored user info, which must therefore be present.
        MeDao.getInstance().joinClassById(EApplication.brandId,
                1,
                parentClass == null ? 0L : parentClass.getId(), clazz.getId(),
                new RequestCallback(context, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object result) {
                        Toast.makeText(context, context.getString(R.string.str_join_class_success), Toast.LENGTH_LONG).show();
                        // This cast needs the adapter to have been built with an Activity context.
                        // The class is stored and set as current before the broadcast is sent, so
                        // receivers that read it find the new class. Finishing last returns
                        // RESULT_OK to the screen that opened this one.
                        Activity activity = (Activity) context;
                        UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT",clazz);
                        ((EApplication) activity.getApplication()).setCurrentClass(clazz);
                        activity.sendBroadcast(new Intent("BROADCAST_CLASS_CHANGE"));
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void failed(Object result) {
                    }

                    @Override
                    public void failed(int errorType, Object result) {
                        // The failure text "已经是该班级成员" is replaced by a message about repeated
                        // joining. Any other result is shown as its own text; without one, the
                        // generic failure text.
                        if (result != null && result.toString().equals("已经是该班级成员")) {
                            ErrorHandler.showError(context, "你已经是该班成员，请勿重复添加！", -1);
                        } else {
                            ErrorHandler.showError(context, result == null ? null : result.toString(), -1);
                        }
                    }
                });
    }
}
