/*
 * Lists the given services in a ListView through MultipleServiceAdapter, with an optional message
 * line above them and a cancel action. A tapped row's position is the index into the services list
 * passed to the constructor. The dialog is dismissed before that index reaches the listener.
 * Cancel and a touch outside only dismiss.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.MultipleServiceAdapter;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;

import java.util.List;

/**
 * Shown when a resource is covered by several services the user does not have: the reason
 * (setMessage) and the services, each with its logo and name. Picking one closes the dialog and
 * hands its index to the listener, which opens that service's detail.
 */
public class ServicesDialog extends Dialog {

    public interface ServiceItemClickListener {
        void onServicesItemClick(int index);
    }

    private final TextView messageText;

    public ServicesDialog(Context context, List<CheckValidServiceBean> services,
                          final ServiceItemClickListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_services);
        // A touch outside closes the dialog like cancel does, and no index is reported.
        setCanceledOnTouchOutside(true);
        messageText = (TextView) findViewById(R.id.tv_services_dialog_message);
        ListView serviceList = (ListView) findViewById(R.id.lv_services_dialog);
        serviceList.setAdapter(new MultipleServiceAdapter(services));
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the callback runs, so whatever the listener opens is
                // not covered by this dialog.
                dismiss();
                // With a null listener, a tap only closes the dialog.
                if (listener != null) {
                    listener.onServicesItemClick(position);
                }
            }
        });
        findViewById(R.id.tv_services_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
        // TextUtils.isEmpty is true for both null and "", and either one hides the line with GONE,
        // so it takes no space above the list.
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
