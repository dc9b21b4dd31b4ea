/*
 * A dialog-style screen, anchored at the bottom, that lists SelectObject entries from the intent
 * and returns the chosen one to the caller. preCreate reads the list and the current selection.
 * init sizes the window and binds ItemAdapter to them. Tapping a row returns that row's object
 * with RESULT_OK. Confirm returns the preselected object, but only when one was passed in. Cancel
 * finishes without setting a result. Each of these exits plays the same slide-down animation.
 */
package com.caldario.epaper.modules.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.SelectObject;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ViewHolderHelper;

import java.util.List;

public class SelectObjectDialogActivity extends BaseActivity {

	private List<SelectObject> objects;
	private SelectObject selectedObject;

	private View cancelView;
	private View confirmView;
	private ListView objectListView;

	@SuppressWarnings("unchecked")
	@Override
	protected void preCreate() {
		super.preCreate();
		Intent intent = getIntent();
		// Both extras stay null without an intent. The adapter then shows no rows, and confirm
		// does nothing.
		if(intent != null) {
			objects = (List<SelectObject>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
			selectedObject = (SelectObject) intent.getSerializableExtra("INTENT_FLAG_OBJ");
		}
	}

	@Override
	protected int setView() {
		return R.layout.activity_select_object_dialog;
	}

	@Override
	protected void findViews() {
		cancelView = findViewById(R.id.select_object_cancel);
		confirmView = findViewById(R.id.select_object_confirm);
		objectListView = (ListView) findViewById(R.id.select_object_lv);
	}

	@Override
	protected void initEvent() {

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set here, so the caller receives the default canceled result.
				finish();
				overridePendingTransition(R.anim.down_bottom_out, 0);
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a preselected object, confirm neither returns nor closes. The user must
				// tap a row or cancel.
				if(selectedObject != null) {
					Intent data = new Intent();
					data.putExtra("INTENT_FLAG_OBJ", selectedObject);
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.down_bottom_out, 0);
				}
			}
		});
	}

	@Override
	protected void init() {
		// Bottom gravity with full width and content height makes the window a sheet along the
		// bottom edge, sized to the list.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(attributes);
		hideTitleBar();
		adapter = new ItemAdapter(this, objects, selectedObject);
		objectListView.setAdapter(adapter);
	}

	private ItemAdapter adapter;
	class ItemAdapter extends BaseAdapter {

		private Context context;
		private List<SelectObject> items;
		private SelectObject selected;

		public ItemAdapter(Context context, List<SelectObject> items,
				SelectObject selected) {
			super();
			this.context = context;
			this.items = items;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is never asked for one.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// A null or empty list gives null. Otherwise the item at the position is returned,
			// with no bounds check of its own.
			return (items == null || items.isEmpty() ? null : items
					.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			if (view == null) {
				// A recycled row is reused as it is, and only a null view is inflated from
				// item_class.
				view = View.inflate(context, R.layout.item_class, null);
			}
			TextView tvItemClass = (TextView) ViewHolderHelper.get(view,
					R.id.tv_item_class);
			TextView tvTeacherName = (TextView) ViewHolderHelper.get(view,
					R.id.tv_teacher_name);
			View btnJoinClass = ViewHolderHelper.get(view, R.id.btn_join_class);
			// item_class carries a join button that this screen hides on every bind.
			btnJoinClass.setVisibility(View.GONE);
			final SelectObject item = (SelectObject) getItem(position);
			tvItemClass.setText(item.getName());
			// The listener is set again on each bind, so a recycled row returns its current item
			// and not the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("INTENT_FLAG_OBJ", item);
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.down_bottom_out, 0);
				}

			});
			return view;
		}

	}

	@Override
	protected void loadData() {

	}

}
