/*
 * Shows a full-width dialog anchored to the bottom edge. Its list is backed by the options list
 * through OptionAdapter. addOption appends and notifies the adapter, so options added after show
 * still appear. Row taps go straight to the ListView's item listener, while the cancel button only
 * dismisses.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.MenuOptionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that slides in at the bottom of the screen: one row per option added with addOption, in
 * the order added, and a cancel button. A tap on an option goes to the listener with the option's
 * index as position; the listener decides whether the menu closes.
 */
public class MenuPopup extends Dialog {

    private final List<MenuOptionBean> options = new ArrayList<MenuOptionBean>();
    private final OptionAdapter adapter = new OptionAdapter();
    private final ListView optionList;

    public MenuPopup(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setContentView(R.layout.popup_menu);
        setCanceledOnTouchOutside(true);
        // Anchors the window to the bottom edge and stretches it to the screen width; its height
        // follows the rows.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        optionList = (ListView) findViewById(R.id.lv_menu_popup_options);
        optionList.setAdapter(adapter);
        findViewById(R.id.tv_menu_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void addOption(MenuOptionBean option) {
        options.add(option);
        // Notifying redraws the list, so options may be added before or after show.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        optionList.setOnItemClickListener(listener);
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so the listener's id and position arguments match.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field is set again on each call.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_menu_popup, null);
            }
            MenuOptionBean option = options.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_menu_option_icon);
            TextView text = (TextView) convertView.findViewById(R.id.tv_menu_option_text);
            // An icon resource of 0 means no icon. Hiding it also clears an icon a reused row
            // showed for another option.
            if (option.getIconRes() != 0) {
                icon.setImageResource(option.getIconRes());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            text.setText(option.getText());
            return convertView;
        }
    }
}
