/*
 * Shows the signed-in user's classes in a ListView backed by ClassAdapter. When the intent carries
 * a teacher phone number, that teacher's classes come straight from the server. Otherwise the list
 * cached under SHARE_KEY_CLASS_LIST is shown first, then replaced by a server fetch that is cached
 * again. Both the cached and the fetched lists pass through applyClassList, which keeps the
 * adapter selection, the application default class and the cached default in step. A tap opens the
 * class for result with request code 1003, and a RESULT_OK from it closes this screen with
 * RESULT_OK as well.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassAdapter;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.mobilelib.listener.BaseCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表
 * 
 * ClassListActivity.java
 *
 */
public class ClassListActivity extends BaseActivity {

	private ClassAdapter adapter;
	private ListView listView;

	private EApplication application;

	private String teacherPhone;
	private int flagType;
	private Clazz intentClazz;

	@Override
	protected void preCreate() {
		super.preCreate();
		// Stays -1 when the caller passes no INTENT_FLAG_TYPE extra, and only that value lets taps
		// select a class.
		flagType = getIntent().getIntExtra("INTENT_FLAG_TYPE", -1);
		intentClazz = (Clazz) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
		if(intentClazz!=null)
		Log.d("caldario","########class list page from class id#######" + intentClazz.getId());
		teacherPhone = getIntent().getStringExtra("INTENT_FLAG_STR");
	}

	@Override
	protected int setView() {
		return R.layout.activity_class_list;
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.class_list);
	}

	@Override
	protected void initEvent() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				final Clazz clazz = (Clazz) adapterView.getItemAtPosition(position);

				// With any other flag type the list is display-only and taps do nothing.
				if (clazz != null && flagType == -1) {
					adapter.setSelected(clazz);
					 // The tapped class becomes the application default at once, before the class
					 // screen opens.
					 application.setDefaultClass(clazz);
					MeNavigator.jumpToClassForResult(ClassListActivity.this, R.string.go_back,
							clazz, 1003);
				}
			}

		});
	}

	@Override
	protected void init() {
		setTitleText(R.string.clazz);

		List<Clazz> clazzs = new ArrayList<Clazz>();
		application =(EApplication)getBaseApplication();
		Clazz defaultClazz = application.getDefaultClass();
		adapter = new ClassAdapter(ClassListActivity.this, clazzs, flagType, defaultClazz, intentClazz);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		// A phone number switches to the teacher lookup, which skips the cache and leaves the
		// default class untouched.
		if(teacherPhone != null){
			fetchClassListByPhone(teacherPhone);
		} else {
			loadCachedClassList();
		}
	}
	
	private void loadCachedClassList() {
		showMiddleProgressBar(getTitleText());
		UserPrefStore.getInstance().loadSerializable("SHARE_KEY_CLASS_LIST", new BaseCallback() {
			
			@Override
			public void success(Object resultObj) {
				List<Clazz> clazzs = (List<Clazz>) resultObj;
				
				applyClassList(clazzs);
				
				// The cache gives an instant list, and this server fetch then overwrites it
				// through applyClassList again.
				fetchClassList();
			}
			
			@Override
			public void failed(Object resultObj) {
				
			}
			
			@Override
			public void failed(int code, Object resultObj) {
				fetchClassList();
			}
		});
	}

	private void fetchClassList() {
		MeDao.getInstance().getClassList(EApplication.appContext, new RequestCallback(
				this, EApplication.getInstance().getUserInfo().getUserId() + "") {

			@Override
			public void success(Object resultObj) {
				List<Clazz> clazzs = (List<Clazz>) resultObj;
				
				applyClassList(clazzs);
				
				// Storing the fresh list lets the next opening show it from the cache straight
				// away.
				UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", (Serializable) clazzs);

				hideMiddleProgressBar();
			}

			@Override
			public void failed(int code, Object resultObj) {
				super.failed(code, resultObj);
				hideMiddleProgressBar();
			}

			@Override
			public void failed(Object resultObj) {
				hideMiddleProgressBar();
			}
		});
	}
	
	private void fetchClassListByPhone(String phoneNum) {
		MeDao.getInstance().getClassListByTeacherPhoneNum(EApplication.appContext, phoneNum, new RequestCallback(
				this, EApplication.getInstance().getUserInfo().getUserId() + "") {

			@Override
			public void success(Object resultObj) {
				List<Clazz> clazzs = (List<Clazz>) resultObj;
				// Unlike the other two paths, this one does not call applyClassList, so the
				// selection and the default class are not recomputed.
				adapter.clearClasses();
				adapter.addClasses(clazzs);
				Log.d("caldario","########clazzs.size()###########" + (clazzs != null ? clazzs.size() : 0));
				hideMiddleProgressBar();
			}

			@Override
			public void failed(int code, Object resultObj) {
				super.failed(code, resultObj);
				hideMiddleProgressBar();
			}

			@Override
			public void failed(Object resultObj) {
				hideMiddleProgressBar();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1003:
				// Passes the class screen's success on to whoever opened this list.
				setResult(RESULT_OK);
				finish();
				break;

			}
		}
	}
	
	/**
	 * Rebuilds the adapter and then picks the selection. With no current selection and a list [A,
	 * B], A becomes selected and default. If B is selected but the new list is [A, C], contains
	 * (which relies on equals) misses B, so the selection is cleared. A null list also clears it.
	 */
	private void applyClassList(List<Clazz> clazzs) {
		adapter.clearClasses();
		adapter.addClasses(clazzs);

		Clazz selectedClass = (Clazz) adapter.getSelected();
		if (selectedClass == null) {
			if (clazzs != null && !clazzs.isEmpty()) {
				selectedClass = (Clazz) adapter.getItem(0);
			}
		} else {
			if (clazzs == null) {
				selectedClass = null;
			} else {
				if (clazzs.contains(selectedClass)) {
					
				} else {
					selectedClass = null;
				}
			}
		}
		
		adapter.setSelected(selectedClass);
		application.setDefaultClass(selectedClass);
		// The result is saved even when it is null, so a cleared default is cached as cleared.
		UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", selectedClass);
	}

}
