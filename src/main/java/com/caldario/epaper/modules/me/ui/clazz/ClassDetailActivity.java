/*
 * Shows one class's details: the Clazz passed in the "INTENT_FLAG_OBJ" extra is shown by name at
 * once, then loadData starts two requests. One fetches the full class record, which replaces the
 * clazz field and fills in the teacher, school, grade and avatar rows. The other fetches the
 * member list into the grid adapter and count label. Both requests and the adapter are set up only
 * when the extra is present. The change-class and member-list buttons forward the current clazz,
 * and a successful change-class result closes this screen with RESULT_OK.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassMemberAdapter;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Member;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;

public class ClassDetailActivity extends BaseActivity implements
		View.OnClickListener {
	// -- attributes -- //
	private Clazz clazz;
	// 班级成员
	private ClassMemberAdapter memberAdapter;
	// 用于显示班级信息
	private ImageView avatarView;
	private TextView classNameView;
	private TextView teacherPhoneView;
	private TextView teacherNameView;
	// 班级成员数量
	private TextView memberCountView;
	// 用于显示班级成员列表
	private GridView memberGrid;
	private Button changeClassButton;
	private View teacherNumberRow;
	private View teacherNameRow;
	private View memberAvatarRow;
	private TextView schoolNameView;
	private TextView gradeView;
	// 头像背景
	private ImageView avatarBgView;

	/**
	 * Set in init and used only by avatarLoadListener to reach resources, so the listener relies
	 * on init having run first.
	 */
	private Activity activity;

	@Override
	protected void preCreate() {
		super.preCreate();
		// Null when the extra is missing; init and loadData then skip the adapter and both
		// requests, leaving the layout's default text.
		clazz = (Clazz) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ");
	}

	@Override
	protected int setView() {
		return R.layout.activity_class_detail;
	}

	@Override
	protected void findViews() {
		avatarView = (ImageView) findViewById(R.id.iv_class_avatar);
		classNameView = (TextView) findViewById(R.id.tv_class_name);
		// 老师的电话号码
		teacherPhoneView = (TextView) findViewById(R.id.tv_teacher_phone_number);
		// 老师的姓名
		teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
		memberCountView = (TextView) findViewById(R.id.tv_class_member_count);
		schoolNameView = (TextView) findViewById(R.id.tv_school_name);
		gradeView = (TextView) findViewById(R.id.tv_grade);
		changeClassButton = (Button) findViewById(R.id.btn_change_class);
		teacherNumberRow = findViewById(R.id.handle_teacher_number);
		teacherNameRow = findViewById(R.id.handle_teacher_name);
		memberAvatarRow = findViewById(R.id.handle_iv_class_member_avatar);
		memberGrid = (GridView) findViewById(R.id.gv_class_member);
		avatarBgView = (ImageView) findViewById(R.id.iv_class_avatar_bg);
	}

	@Override
	protected void initEvent() {
		changeClassButton.setOnClickListener(this);

		findViewById(R.id.btn_class_member).setOnClickListener(this);

		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				// The tapped position is ignored: every cell opens the same full member list for
				// the whole class.
				MeNavigator.jumpToClassMember(ClassDetailActivity.this,
						R.string.go_back, clazz);
			}
		});
	}

	@Override
	protected void init() {
		activity = this;
		if (null != clazz) {
			// The adapter exists only under the same null check that guards loadClassMembers,
			// whose success callback dereferences it.
			memberAdapter = new ClassMemberAdapter(this, 0);
			memberGrid.setAdapter(memberAdapter);
		}

		// With the title bar hidden, the in-page exit button is the on-screen way to close this
		// screen.
		this.hideTitleBar();
		findViewById(R.id.btn_exit_page).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClassDetailActivity.this.finish();
					}

				});

	}

	@Override
	protected void loadData() {
		if (null != clazz) {
			// The name from the intent object appears before the detail request returns;
			// showClassInfo does not overwrite it.
			classNameView.setText(clazz.getClassName());
			// 加载班级详情
			loadClassDetail(clazz);
			// 加载班级成员
			loadClassMembers(clazz);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 转班
			case 1002:
				// Request code 1002 matches the one passed to jumpToChangeClass in onClick; this
				// screen passes RESULT_OK on to its own caller and closes.
				this.setResult(RESULT_OK);
				this.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shared by every avatar load: both failure and a completed load without a bitmap fall back to
	 * the about_icon bitmap, so the blurred background is set whenever loading ends; start and
	 * cancel do nothing.
	 */
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener avatarLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
			// The cast assumes about_icon resolves to a bitmap drawable.
			BitmapDrawable drawable = (BitmapDrawable) activity.getResources()
					.getDrawable(R.drawable.about_icon);
			Bitmap b = drawable.getBitmap();
			showBlurredAvatar(b);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (null == loadedImage) {
				BitmapDrawable d = (BitmapDrawable) activity.getResources()
						.getDrawable(R.drawable.about_icon);
				loadedImage = d.getBitmap();
			}
			showBlurredAvatar(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	// -- private methods -- //
	/** 显示背景模糊的头像 */
	private void showBlurredAvatar(Bitmap b) {
		// The sharp avatar stays in avatarView while a blurred copy of the same bitmap fills the
		// background view behind it.
		Bitmap result = DisplayOptionsFactory.blur(ClassDetailActivity.this, b,
				8);
		avatarBgView.setImageBitmap(result);
	}

	/**
	 * 加载班级详情
	 * 
	 * @param clazz
	 *            班级
	 */
	private void loadClassDetail(final Clazz clazz) {
		MeDao.getInstance().getClassDetail(EApplication.brandId, clazz.getId(),
				new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId()
						+ "") {
					@Override
					public void success(Object data) {
						// The detailed record replaces the intent object, so later navigation and
						// showClassInfo's reads of this.clazz use the server data.
						ClassDetailActivity.this.clazz = (Clazz) data;
						showClassInfo(ClassDetailActivity.this.clazz);
					}

					@Override
					public void failed(int code, Object data) {
						super.failed(code, data);
						hideMiddleProgressBar();
					}

					@Override
					public void failed(Object data) {
						hideMiddleProgressBar();
					}
				});
	}

	/**
	 * 显示班级信息
	 * 
	 * @param clazz
	 *            班级
	 */
	private void showClassInfo(Clazz clazz) {
		if (null != clazz) {

			// 显示老师信息
			if (null != this.clazz.getMember() && this.clazz.getMember().size() > 0) {
				memberAvatarRow.setVisibility(View.VISIBLE);

				// 是否找到老师
				boolean foundTeacher = false;
				Member teacher = null;
				for (Member m : this.clazz.getMember()) {
					if (m.getRote() == 2
							&& m.getIsAdmin() == 1) {
						// 找到老师
						// 显示老师信息
						foundTeacher = true;
						teacher = m;
						break;
					}
				}
				if (foundTeacher) {
					teacherNumberRow.setVisibility(View.VISIBLE);
					teacherNameRow.setVisibility(View.VISIBLE);
					// teacher is always set when foundTeacher is true, since both are assigned
					// together in the loop.
					if (null != teacher) {
						teacherNameView.setText(teacher.getUserName());
						// A null or empty mobile number shows "无" instead of a blank.
						if (null != teacher.getMobile()
								&& !teacher.getMobile().equals("")) {
							teacherPhoneView.setText(teacher.getMobile());
						} else {
							teacherPhoneView.setText("无");
						}
					}

				} else {
					// 没有找到老师，不显示老师信息
					teacherNumberRow.setVisibility(View.GONE);
					teacherNameRow.setVisibility(View.GONE);
				}
			} else {
				memberAvatarRow.setVisibility(View.GONE);
			}
			// 显示学校名称、年级名称
			schoolNameView.setText(this.clazz.getSchool().getSchoolName());
			gradeView.setText(this.clazz.getGradeName());

			// 显示头像
			String url = clazz.getClassAvatar();
			if (TextUtils.isEmpty(url)) {
				url = "drawable://" + R.drawable.about_icon;
			}
			ImageLoader.getInstance().displayImage(url, avatarView,
					AppConstants.getImageOptions(), avatarLoadListener);
		}
	}

	/**
	 * 加载班级成员
	 * 
	 * @param clazz
	 *            班级
	 */
	private void loadClassMembers(final Clazz clazz) {
		// The circle progress is hidden again on success and on both failure callbacks.
		this.showCricleProgress();
		MeDao.getInstance().getClassMember(EApplication.brandId, clazz.getId(),
				1, 1,
				new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId()
						+ "") {
					@Override
					public void success(Object data) {
						List<ClassMember> users = (List<ClassMember>) data;
						// A null or empty list leaves the count label and the grid as they were.
						if (users != null && users.size() > 0) {
							// The count is the size of the returned list, e.g. 12 members gives
							// "12".
							memberCountView.setText(users.size() + "");
							memberAdapter.clearMembers();
							memberAdapter.addMembers(users);
						}
						ClassDetailActivity.this.hideCricleProgress();
						CWLog.d("caldario", "#######users.size()#########" + (users != null ? users.size() : 0));
					}

					@Override
					public void failed(int code, Object data) {
						// Only this failure variant calls the base class handler before hiding the
						// progress.
						super.failed(code, data);
						hideCricleProgress();
					}

					@Override
					public void failed(Object data) {
						hideCricleProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_change_class) {
			// 转班
			MeNavigator.jumpToChangeClass(this, R.string.go_back, 3,
					1002, clazz);

		}else if (id == R.id.btn_class_member) {
			// 班级成员
			MeNavigator.jumpToClassMember(this, R.string.go_back,
					clazz);
		}
	}
}
