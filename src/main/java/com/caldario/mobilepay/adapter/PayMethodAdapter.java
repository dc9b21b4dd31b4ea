/*
 * Shows the list of payment methods as rows built in code and keeps one method selected at a time.
 * PayMethodItem lays out each row, and getView fills it from the matching PayMethod. The selection
 * lives in three shared fields: the ImageView that shows it, the chosen PayMethod and its
 * position. getView selects row 0 the first time it is bound. After that, the caller's item-click
 * handler is expected to call setChecked with the row's image view to toggle the choice, and it
 * reads the result back through the getters.
 */
package com.caldario.mobilepay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.bean.PayMethod;
import com.caldario.mobilepay.util.PayUtil;

import java.util.List;

public class PayMethodAdapter extends BaseAdapter {
    
    /**
     * Held by reference, not copied; a null list makes the adapter report zero rows.
     */
    private List<PayMethod> payMethods;
    private Context mContext;
    
    /**
     * Always the view that currently shows the selected state, or null when nothing is selected;
     * getView re-points it when a recycled row shows the selected position, so the right view gets
     * cleared later.
     */
    private ImageView payMethodBox;//当前选择的支付方式(只有一个)
    /**
     * Starts as an empty PayMethod rather than null, and goes back to a fresh empty one when the
     * user deselects, so callers of getPayMethod get an object with no data instead of null after
     * a deselect.
     */
    private PayMethod payMethod = new PayMethod();
    
    /**
     * Stays -1 only until the first bind of row 0; after any setChecked call it holds the last
     * toggled position, even when that toggle was a deselect.
     */
    private int selectPosition = -1;//当前选择的位置(-1:尚未默认选中第一项)
    
    public PayMethodAdapter(Context c, List<PayMethod> payMethods) {
        mContext = c;
        this.payMethods = payMethods;
    }

    @Override
    public int getCount() {
        return payMethods == null ? 0 : payMethods.size();
    }

    @Override
    public Object getItem(int position) {
        // With a non-null list this delegates to List.get, so an out-of-range position throws.
        return payMethods == null ? null : payMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    /**
     * Tapping the selected row clears the choice; tapping any other row moves it. For example,
     * with row 2 selected, tapping 2 unselects its image and empties payMethod; tapping 3 instead
     * unselects row 2's image, selects row 3's and stores item 3. After a deselect of 2,
     * payMethodBox is null, so tapping 2 again takes the else branch and selects it again.
     */
    public void setChecked(ImageView imageView, int position) {
        if(null != payMethodBox && selectPosition == position) {
            payMethodBox.setSelected(false);
            payMethodBox = null;
            payMethod = new PayMethod();
        } else {
            if(null != payMethodBox) {
                payMethodBox.setSelected(false);
            }
            imageView.setSelected(true);
            
            payMethodBox = imageView;
            payMethod = (PayMethod) getItem(position);
        }
        // Recorded in both branches, so after a deselect it still names the old row, and getView
        // relies on payMethodBox being null to show nothing selected.
        selectPosition = position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is built and its views looked up only when the list has no recycled view to offer;
        // the holder is cached in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = new PayMethodItem(mContext, position);
            holder = new ViewHolder();
            holder.payMethodName = (TextView) convertView.findViewById(PayMethodItem.payMethodName);
            holder.payMethodHint = (TextView) convertView.findViewById(PayMethodItem.payMethodHint);
            
            holder.payMethodIcon = (ImageView) convertView.findViewById(PayMethodItem.payMethodIcon);
            
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        
        PayMethod payMethod = (PayMethod) getItem(position);
        holder.payMethodName.setText(payMethod.getName());
        
        holder.payMethodHint.setText(payMethod.getHint());
        
        holder.payMethodIcon.setImageDrawable(payMethod.getIcon());
        
        //设置第一项为默认选中(只一次);复用的行按它显示的项重设选中状态
        ImageView payMethodBoxIv = (ImageView) convertView.findViewById(PayMethodItem.payMethodBoxIv);
        // Runs the default selection only once: setChecked sets selectPosition to 0, so later
        // binds of row 0 fall through to the normal branch.
        if(position == 0 && selectPosition < 0) {
            setChecked(payMethodBoxIv, position);
        } else {
            // Recycled rows carry the state of whatever they showed before, so the state is
            // recomputed from selectPosition on every bind.
            payMethodBoxIv.setSelected(null != payMethodBox && position == selectPosition);
            if(payMethodBoxIv.isSelected()) {
                payMethodBox = payMethodBoxIv;
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches the row's child views so getView does not search the hierarchy on every bind.
     */
    public static class ViewHolder {
        public TextView payMethodName;
        public TextView payMethodHint;
        public ImageView payMethodIcon;
    }
    
    /**
     * 立即充值每一项
     */
    public class PayMethodItem extends LinearLayout {
        
        /**
         * Ids set by hand on the children built in init; getView finds the children through these
         * values, so each must be unique within a row.
         */
        public static final int payMethodName = 15790321;
        public static final int payMethodHint = 15790322;
        public static final int payMethodIcon = 15790323;
        public static final int payMethodBox = 15790324;
        public static final int payMethodBoxIv = 15790325;
        private int mPosition = 0;
        
        public PayMethodItem(Context context, int position) {
            super(context);
            mPosition = position;
            init();
        }
        
        /**
         * Builds a horizontal row: selection image, a hidden checkbox, a text column that takes
         * the free width, and the method icon at the right edge.
         */
        private void init() {
            setGravity(Gravity.CENTER_VERTICAL);
            int width = LayoutParams.MATCH_PARENT;
            int height = 80;
            
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // 80dp is converted to pixels with the screen density, e.g. 160px at density 2.0; the
            // params are AbsListView's because the row is a direct child of the list.
            int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
            setLayoutParams(new AbsListView.LayoutParams(width, heightPx));

            int minHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
            setMinimumHeight(minHeightPx);
            
            int imageLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
            setPadding(imageLeftPadding, 0, imageLeftPadding, 0);
            
            // Keeps the children from taking focus so a tap goes to the list row itself.
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            
            int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
            Drawable select_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_press, null);
            Drawable press_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_press, null);
            Drawable normal_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_normal, null);
            
            // A state list picks the first entry whose states all match, so the empty set must
            // stay last as the fallback; setSelected in setChecked drives the state_selected
            // entry.
            Drawable drawable = PayUtil.getDrawableSelector(new int[][]{ 
                    new int[]{ android.R.attr.state_checked },
                    new int[]{ android.R.attr.state_selected },
                    new int[]{ android.R.attr.state_pressed },
                    new int[]{}
            }, new Drawable[]{ select_drawable, press_drawable, press_drawable, normal_drawable });
            
            drawable.setBounds(0, 0, 50, 50);
           
            // Found by its payMethodBoxIv id in getView and passed to setChecked, so this view
            // carries the visible selection.
            final ImageView payMethodVietualIv = new ImageView(getContext());
            payMethodVietualIv.setId(payMethodBoxIv);
            
            LayoutParams lp = new LayoutParams(imageHeight, imageHeight);
            lp.setMargins(0, 0, imageLeftPadding, 0);
            payMethodVietualIv.setLayoutParams(lp);
            payMethodVietualIv.setImageDrawable(drawable);
            payMethodVietualIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(payMethodVietualIv);
            
            CheckBox payMethodCheckBox = new CheckBox(getContext());
            payMethodCheckBox.setId(payMethodBox);
            payMethodCheckBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            payMethodCheckBox.setButtonDrawable(drawable);
            payMethodCheckBox.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm), 0);
            payMethodCheckBox.setClickable(false);
            payMethodCheckBox.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Copies the checkbox's checked state onto the selection image.
            payMethodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        payMethodVietualIv.setSelected(true);
                    } else {
                        payMethodVietualIv.setSelected(false);
                    }
                }
            });
            
            LinearLayout payMethodNameLayout = new LinearLayout(getContext());
            // Zero width with weight 1 lets the text column take all leftover width, which pushes
            // the icon to the right edge.
            LayoutParams payMethodNameLayoutLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            payMethodNameLayoutLp.weight = 1;
            payMethodNameLayout.setGravity(Gravity.CENTER_VERTICAL);
            payMethodNameLayout.setOrientation(LinearLayout.VERTICAL);
            addView(payMethodNameLayout);
            payMethodNameLayout.setLayoutParams(payMethodNameLayoutLp);

            TextView payMethodName = new TextView(getContext());
            payMethodName.setId(PayMethodItem.payMethodName);
            payMethodName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            payMethodName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            payMethodNameLayout.addView(payMethodName);
            payMethodName.setTextColor(Color.BLACK);
            
            TextView payMethodHint = new TextView(getContext());
            payMethodHint.setTextColor(0xFFC7C7C7);
            payMethodHint.setId(PayMethodItem.payMethodHint);
            payMethodHint.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            payMethodHint.setEllipsize(TextUtils.TruncateAt.END);
            payMethodNameLayout.addView(payMethodHint);
            
            ImageView payMethodIcon = new ImageView(getContext());
            payMethodIcon.setId(PayMethodItem.payMethodIcon);
            payMethodIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // A fixed 35dp square; FIT_XY stretches the icon to fill it whatever its aspect ratio.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm);
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm);
            payMethodIcon.setLayoutParams(new LayoutParams(w, h));
            addView(payMethodIcon);
        }
    }
    
    /**
     * Returns the chosen item, or an empty PayMethod after a deselect.
     */
    public PayMethod getPayMethod() {
        return payMethod;
    }
    
    public ImageView getPayMethodBox() {
        return payMethodBox;
    }
    
    /**
     * -1 until the first row 0 bind; after a deselect it still returns the last toggled position.
     */
    public int getSelectPosition() {
        return selectPosition;
    }
    
}
