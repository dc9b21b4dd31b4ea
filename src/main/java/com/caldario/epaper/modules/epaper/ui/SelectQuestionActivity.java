/*
 * Shows the questions with their answered state and lets the user jump to an unanswered one or
 * submit. The Boolean list arrives as an intent extra and is handed to the adapter; the submit
 * button and row taps read it, and onStatesChanged swaps in a new list. Results go back to the
 * caller through setResult.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.SelectQuestionAdapter;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.util.List;

public class SelectQuestionActivity extends BaseActivity implements ListenSpeakUtil.StatesListener {

	private SelectQuestionAdapter adapter;
	private ListView questionList;
	private Button submitButton;
	private List<Boolean> answerStates;
	
	@Override
	protected int setView() {
		return R.layout.select_question;
	}

	@Override
	protected void preCreate() {
		// Must run before init, which hands this list to the adapter.
		answerStates = (List<Boolean>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
	}
	
	@Override
	protected void findViews() {
		questionList = (ListView) findViewById(R.id.select_ques_lv);
		submitButton = (Button) findViewById(R.id.submit_btn_look_result);
	}

	@Override
	protected void initEvent() {
		setBackText("关闭");
		setTitleText(R.string.please_select_question);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the false entries; for example, [true, false, false] gives 2, which
				// appears in the confirm dialog, while a count of 0 returns at once.
				int count = 0;
				for(Boolean b : answerStates) {
					if(!b) count++;
				}
				if(count == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					new ConfirmDialog(SelectQuestionActivity.this).
					setMessage(getString(R.string.no_over_tip, count)).
					setNegativeButton(android.R.string.cancel, null).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming submits anyway, with RESULT_OK and no extras.
							setResult(RESULT_OK);
							dialog.dismiss();
							finish();
						}
					}).show();
				}
			}
		});
		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only rows whose state is false respond; the tapped position returns to the
				// caller as INTENT_FLAG_ID.
				if(!answerStates.get(position)) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_FLAG_ID", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void init() {
		adapter = new SelectQuestionAdapter(this, answerStates);
		questionList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces the list that submit, item taps and the rows read, then redraws the list.
	 */
	@Override
	public void onStatesChanged(List<Boolean> states) {
		answerStates = states;
		adapter.setSelections(states);
		adapter.notifyDataSetChanged();
	}
}
