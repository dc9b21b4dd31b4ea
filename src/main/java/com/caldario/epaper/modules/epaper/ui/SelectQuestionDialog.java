/*
 * Dialog that lists questions with a per-question checked flag and reports the user's choice to a
 * listener. Tapping an unchecked row reports its position with submit false, and the submit button
 * reports position 0 with submit true; both close the dialog.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.SelectQuestionAdapter;

import java.util.List;

/**
 * 题目选择对话框
 */
public class SelectQuestionDialog extends Dialog {
    private ListView listView;
    private Button submitButton;
    private List<Boolean> checkedList;
    private SelectQuestionAdapter adapter;
    private OnQuestionSelectListener listener;

    /**
     * The context is cast to Activity for the adapter, so it must be an Activity. The adapter and
     * dialog share the same checkedList object.
     */
    public SelectQuestionDialog(Context context, List<Boolean> checkedList) {
        super(context, R.style.ActionSheetDialogStyle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lsw_select_question);


        this.checkedList = checkedList;
        listView = (ListView) findViewById(R.id.select_ques_lv);
        submitButton = (Button) findViewById(R.id.submit_btn_look_result);
        adapter = new SelectQuestionAdapter((Activity) context, this.checkedList);
        listView.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the questions whose flag is false.
                int unansweredQuestions = 0;
                for (Boolean checked : checkedList) {
                    if (!checked) {
                        unansweredQuestions += 1;
                    }
                }
                if (listener != null) {
                    // A submit always reports position 0 with true, whatever is checked, and
                    // closes the dialog even when no listener is set.
                    listener.onQuestionSelected(0, true);
                }
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked rows are ignored, and without a listener a tap on an unchecked row
                // neither reports nor dismisses.
                if (!checkedList.get(position) && listener != null) {
                    listener.onQuestionSelected(position, false);
                    dismiss();
                }
            }
        });
    }

    /**
     * submit tells a row pick (false, with its position) from the submit button (true).
     */
    public interface OnQuestionSelectListener {
        void onQuestionSelected(int position, boolean submit);
    }

    public void setListener(OnQuestionSelectListener listener) {
        this.listener = listener;
    }

}
