/*
 * Lists the members of the class passed in the "INTENT_FLAG_OBJ" extra. init attaches an empty
 * adapter to the grid and sets the title; loadData then requests the member list, and on success
 * the adapter's contents are replaced with the result. Without the extra no request is made and
 * the grid stays empty.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.widget.GridView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassMemberAdapter;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.List;

/**
 * 班级成员页面
 *
 */
public class ClassMemberActivity extends BaseActivity {
	// -- attributes -- //
	private Clazz clazz;
	private ClassMemberAdapter memberAdapter;
	private GridView memberGrid;

	// -- implements -- //

	@Override
	protected void preCreate() {
		super.preCreate();
		clazz = (Clazz) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ");
	}

	@Override
	protected int setView() {
		return R.layout.activity_class_member;
	}

	@Override
	protected void findViews() {
		memberGrid = (GridView) findViewById(R.id.gv_class_member);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void init() {
		// 初始化班级适配器
		memberAdapter = new ClassMemberAdapter(this, 1);
		// The adapter must be attached here because loadMembers' success callback writes into it.
		memberGrid.setAdapter(memberAdapter);
		setTitleText(R.string.str_class_member);
	}

	@Override
	protected void loadData() {
		// Without a class object the screen shows only the title and an empty grid.
		if (null != clazz) {
			// 加载班级成员
			loadMembers(clazz);
		}
	}

	// -- private methods -- //
	/**
	 * 加载班级成员
	 * 
	 * @param clazz
	 *            班级
	 */
	private void loadMembers(final Clazz clazz) {
		// Hidden again in success and in both failure callbacks.
		this.showCricleProgress();
		MeDao.getInstance().getClassMember(EApplication.brandId, clazz.getId(),
				1, 1,
				new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId()
						+ "") {
					@Override
					public void success(Object data) {
						List<ClassMember> users = (List<ClassMember>) data;
						// Unlike the detail screen, the result is passed on without a size check,
						// so an empty list clears the grid.
						showMembers(users);
						ClassMemberActivity.this.hideCricleProgress();
						CWLog.d("caldario", "#######users.size()#########"
								+ (users != null ? users.size() : 0));
					}

					@Override
					public void failed(int code, Object data) {
						super.failed(code, data);
						hideCricleProgress();
					}

					@Override
					public void failed(Object data) {
						hideCricleProgress();
					}
				});
	}

	/**
	 * 显示班级成员
	 * 
	 * @param members
	 *            班级成员
	 */
	private void showMembers(List<ClassMember> members) {
		// Clearing before adding keeps a repeated load from duplicating members.
		memberAdapter.clearMembers();
		memberAdapter.addMembers(members);
	}
}
