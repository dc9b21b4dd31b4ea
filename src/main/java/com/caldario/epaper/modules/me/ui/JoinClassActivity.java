/*
 * Joins the user to a class by an apply code. The right button checks that the code is not empty
 * and looks the class up. A confirm dialog then shows the class and school names, and OK sends the
 * join request. After a successful join, the class becomes the default only if none exists, and
 * the class list is refreshed from the server. If that refresh fails, the class is appended to the
 * cached list instead. The screen then opens the class detail or returns RESULT_OK, and finishes.
 * Lookup and join failures go to ErrorHandler.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.mobilelib.listener.BaseCallback;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinClassActivity extends BaseActivity {

	private EditText applyCodeEdit;

	private EApplication app;

	/**
	 * Defaults to 1 when the extra is missing, so callers get RESULT_OK unless they pass 0.
	 */
	private int flagType;

	

	@Override
	protected int setView() {
		return R.layout.activity_join_class;
	}

	@Override
	protected void findViews() {
		applyCodeEdit = (EditText) findViewById(R.id.join_class_et);
	}

	@Override
	protected void preCreate() {
		super.preCreate();
		flagType = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);
	}

	@Override
	protected void initEvent() {
		// 提交入班申请
		setRightBtnListener(new OnRepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View view) {
				String applyCode = applyCodeEdit.getText().toString().trim();

				if (TextUtils.isEmpty(applyCode)) {
					// An empty code shows the field's own hint as the alert text.
					showToastAlert(applyCodeEdit.getHint().toString());
				} else {
					 checkApplyCode(applyCode);
				}
			}

		});
	}

	@Override
	protected void init() {
		setTitleText("加入班级");
		setRightBtnText("加入");

		app = (EApplication) getApplication();
	}

	@Override
	protected void loadData() {

	}

	private void checkApplyCode(final String applyCode) {
		MeDao.getInstance().getClassInfoByApplyCode(EApplication.appContext, applyCode, new RequestCallback(
				this, EApplication.getInstance().getUserInfo().getUserId() + "") {

			@Override
			public void success(Object resultObj) {
				Clazz clazz = (Clazz) resultObj;
				
				if (clazz != null) {
					ConfirmDialog  dialog = new ConfirmDialog(JoinClassActivity.this);
					dialog.setTitle(clazz.getClassName());
					dialog.setMessage(clazz.getSchool().getSchoolName());
					dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							joinClass(applyCode);
						}
					});
					dialog.setNegativeButton(android.R.string.cancel, null);
					dialog.setCancelable(false);
					dialog.show();
					
				} else {
					// A successful response with no class is handled as a failure, so ErrorHandler
					// receives null.
					failed(null);
				}
			}

			@Override
			public void failed(int code, Object resultObj) {
				super.failed(code, resultObj);
				hideMiddleProgressBar();

				ErrorHandler.handleError(JoinClassActivity.this, resultObj);
			}

			@Override
			public void failed(Object resultObj) {
				hideMiddleProgressBar();

				ErrorHandler.handleError(JoinClassActivity.this, resultObj);
			}
		});
	}

	/**
	 * 入班申请
	 * 
	 * JoinClassActivity.java
	 *
	 * @param applyCode 邀请码
	 */
	private void joinClass(final String applyCode) {
		// The progress bar covers only the join request, not the earlier lookup.
		showMiddleProgressBar(getTitleText());

		MeDao.getInstance().joinClassByApplyCode(EApplication.appContext, applyCode, new RequestCallback(
				this, EApplication.getInstance().getUserInfo().getUserId() + "") {

			@Override
			public void success(Object resultObj) {
				Clazz clazz = (Clazz) resultObj;
				
				if (clazz != null) {
					hideMiddleProgressBar();

					showToastSuccess(R.string.join_class_success);

					// Runs before the refresh so the default is set even if the list refresh
					// fails.
					saveDefaultClazz(clazz);

					// Its callbacks may run after finish below and rely on the app field assigned
					// in init.
					refreshClassList(clazz);

					// Flag 0 moves on to the new class's detail page; any other value reports
					// RESULT_OK to the caller.
					if (flagType == 0) {
						MeNavigator.jumpToClassDetail(JoinClassActivity.this,
								R.string.go_back, -1, 0,
								null, clazz);
					} else {
						setResult(RESULT_OK);
					}

					finish();
				} else {
					failed(null);
				}
			}

			@Override
			public void failed(int code, Object resultObj) {
				super.failed(code, resultObj);
				hideMiddleProgressBar();

				ErrorHandler.handleError(JoinClassActivity.this, resultObj);
			}

			@Override
			public void failed(Object resultObj) {
				hideMiddleProgressBar();

				ErrorHandler.handleError(JoinClassActivity.this, resultObj);
			}
		});
	}

	private void refreshClassList(final Clazz clazz) {
		MeDao.getInstance().getClassList(EApplication.appContext, new RequestCallback(
				this, EApplication.getInstance().getUserInfo().getUserId() + "") {

			@Override
			public void success(Object resultObj) {
				List<Clazz> clazzs = (List<Clazz>) resultObj;
				
				// The server list replaces both the cached list and the application's list.
				UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", (Serializable) clazzs);

				app.setClassList(clazzs);
			}

			@Override
			public void failed(int code, Object resultObj) {
				super.failed(code, resultObj);
				// If the refresh fails, the joined class is merged into the cached list instead.
				addToClassList(clazz);
			}

			@Override
			public void failed(Object resultObj) {
				addToClassList(clazz);
			}
		});
	}

	private void saveDefaultClazz(Clazz clazz) {
		EApplication baseApplication = (EApplication) getBaseApplication();
		Clazz defaultClz = baseApplication.getDefaultClass();
		// An existing default is kept: with A as default, joining B leaves A in place.
		if (defaultClz == null) {
			baseApplication.setDefaultClass(clazz);

			UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", clazz);
		}
	}
	
	/**
	 * Appends one class to the cached list without duplicates. A null cache starts an empty list.
	 * If the cache cannot be read, the stored list is replaced by one holding only this class.
	 */
	private void addToClassList(final Clazz clazz) {
		UserPrefStore.getInstance().loadSerializable("SHARE_KEY_CLASS_LIST", new BaseCallback() {

			@Override
			public void success(Object resultObj) {
				List<Clazz> clazzs = (List<Clazz>) resultObj;
				
				if (clazzs == null) {
					clazzs = new ArrayList<Clazz>();
				}
				
				// Contains relies on equals: a cache of [A] plus B gives [A, B] and is saved,
				// while joining A again saves nothing.
				if (!clazzs.contains(clazz)) {
					clazzs.add(clazz);
					
					UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", (Serializable) clazzs);

					app.setClassList(clazzs);
				}
			}

			@Override
			public void failed(Object resultObj) {
				List<Clazz> clazzs = new ArrayList<Clazz>();
				clazzs.add(clazz);
				
				UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", (Serializable) clazzs);

				app.setClassList(clazzs);
			}

			@Override
			public void failed(int code, Object resultObj) {
				// The coded failure takes the same path as the plain one.
				failed(null);
			}
			
		});
	}

}
