/*
 * Feedback form: the user types text and taps submit. Offline use and blank text each get a
 * centred toast instead of a request. Two exact command strings switch
 * BaseApplication.sendLogEnabled rather than sending anything. Any other text goes to
 * MeDao.getIssued with the user's real name and mobile, and the screen finishes only on success. A
 * text watcher enables the submit button only while the field holds at least one character.
 */
package com.caldario.epaper.modules.me.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.ui.BaseActivity;

public class IssueRespActivity extends BaseActivity {

	private Button submitButton;
	private EditText ideaEdit;
	private ViewGroup container;
	
	@Override
	protected int setView() {
		return R.layout.yijianfankui;
	}

	@Override
	protected void findViews() {
		submitButton = (Button)findViewById(R.id.btn_submit_idea);
		ideaEdit = (EditText)findViewById(R.id.et_yijian);
		container = (ViewGroup)findViewById(R.id.contail);
	}

	@Override
	protected void initEvent() {
		submitButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch and returns false, so the touch is not consumed and
				// the click listener below still fires.
				hideSoftInput(v);
				return false;
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (!NetworkUtils.isOnline()) {
						IssueRespActivity.this.toastInCenter(getString(R.string.connect_disable2));
					} else {
						// Trimming makes whitespace-only input length 0, so it reaches the
						// empty-content toast.
						String idea = ideaEdit.getText().toString().trim();
						// The checks use the trimmed text, but the request sends the raw field
						// text, surrounding spaces included.
						if(idea.length() > 0)
						{
							// Matched after trimming, so "  sendlog# " turns logging on and
							// nothing is submitted.
							if(idea.equals("sendlog#"))
							{
								BaseApplication.sendLogEnabled = true;
								IssueRespActivity.this.toastInCenter("日志已打开");
							}
							else if(idea.equals("closelog#"))
							{
								BaseApplication.sendLogEnabled = false;
								IssueRespActivity.this.toastInCenter("日志已关闭");
							}
							else
								MeDao.getInstance().getIssued(IssueRespActivity.this, ideaEdit.getText().toString(), getUserInfoBase().getRealName(), getUserInfoBase().getMobile(), new RequestCallback(
										IssueRespActivity.this, getUserInfoBase().getUserId() + "")
								{
		
									@Override
									public void success(Object resultObj) {
										Toast toast = Toast.makeText(IssueRespActivity.this, "提交成功", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
										// Finishing only here keeps the typed text on screen after
										// a failed submit, so the user can retry.
										IssueRespActivity.this.finish();
									}
		
									@Override
									public void failed(Object resultObj) {
										super.failed(resultObj);
										Toast toast = Toast.makeText(IssueRespActivity.this, "提交失败", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
									}
		
									@Override
									public void failed(int code, Object resultObj) {
										super.failed(code, resultObj);
										Toast toast = Toast.makeText(IssueRespActivity.this, "提交失败", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
									}
		
								});
						}else{
							Toast toast = Toast.makeText(IssueRespActivity.this, "提交内容不能全为空格", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						};
					}
				}catch(Exception e){
				    e.getStackTrace();
				}
			}
		});
	}

	@Override
	protected void init() {
		setTitleText("意见反馈");
		
		// Registered in init, after findViews has set submitButton, which the watcher toggles.
		ideaEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void loadData() {

	}

	/**
	 * The button follows the raw length, so a field of spaces still enables it; the trim check in
	 * onClick then rejects that text.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			// Sees the text before the edit, so afterTextChanged, which sees the final text,
			// decides the end state.
			if (s.length() <= 0)
			{
				submitButton.setEnabled(false);
			}
			else
			{
				submitButton.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

			if (s.length() <= 0)
			{
				submitButton.setEnabled(false);
			}
			else
			{
				submitButton.setEnabled(true);
			}
		}
	};
}
