package com.caldario.epaper.modules.scan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.scan.handler.ScanHandler;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * The scan screen. This build has no camera decoder: the text of the code is typed or pasted in
 * the field, and "确定" handles it as a scanned code.
 * <p>
 * With INTENT_FLAG_TYPE 1 the code is opened here: a web address is a resource download code, a
 * number the code of a book, anything else the code of a book's package. With another type the
 * text goes back to the caller as RESULT_OK with INTENT_FLAG_STR, along with the answer given in
 * intent_flag_answer.
 */
public class CaptureActivity extends BaseActivity {

    /** INTENT_FLAG_TYPE: open what the code points to. */
    public static final int TYPE_OPEN = 1;

    private EditText codeEdit;
    private View okButton;

    private int resultType;
    private Answer answer;

    @Override
    protected void preCreate() {
        resultType = getIntent().getIntExtra("INTENT_FLAG_TYPE", 0);
        // ScanNavigator writes this key in lower case.
        answer = (Answer) getIntent().getSerializableExtra("intent_flag_answer");
    }

    @Override
    protected int setView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void findViews() {
        codeEdit = (EditText) findViewById(R.id.capture_code_edit);
        okButton = findViewById(R.id.btn_capture_ok);
    }

    @Override
    protected void initEvent() {
        okButton.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToastAlert(R.string.capture_code_empty);
                    return;
                }
                hideSoftInput(codeEdit);
                handleCode(code);
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.capture_title);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Handles the text of one scanned code.
     */
    private void handleCode(String code) {
        if (resultType != TYPE_OPEN) {
            Intent data = new Intent();
            data.putExtra("INTENT_FLAG_STR", code);
            data.putExtra("intent_flag_answer", answer);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        ScanHandler handler = ScanHandler.getInstance();
        if (code.startsWith("http://") || code.startsWith("https://")) {
            handler.scanDownloadQr(this, code);
        } else if (TextUtils.isDigitsOnly(code)) {
            handler.scanBook(this, code);
        } else {
            handler.scanEpaperQr(this, code);
        }
        // The screen stays for the next code; the opened screen comes on top of it.
        codeEdit.setText("");
    }
}
