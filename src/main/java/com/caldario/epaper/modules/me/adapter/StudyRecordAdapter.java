/*
 * Lists study records (Answer) for StudyRecordActivity. Rows with moduleId 123 are hidden but
 * still counted. Every other row gets a name, a score text, either a progress circle or an arrow,
 * and a comment mark. The score text depends on moduleId and getWorkStatus. The name colour and
 * the progress display depend on the submit status: 101 gives a plain row, 100 asks the download
 * manager for a pending task, and any other value shows a red name with the log info appended.
 */
package com.caldario.epaper.modules.me.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.modules.me.util.DownloadTaskManager;
import com.caldario.epaper.modules.me.util.ScoreFormatter;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.mobilelib.utils.ViewHolderUtil;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {
	private StudyRecordActivity activity;
	private List<Answer> answers;

	public StudyRecordAdapter(StudyRecordActivity activity, List<Answer> answers) {
		this.answers = answers;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return answers == null ? 0 : answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers == null || answers.isEmpty() ? null : answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A view is inflated only when there is no recycled one to reuse.
		if (view == null) {
			view = View.inflate(activity, R.layout.item_my_study_record, null);
		}

		Answer answer = (Answer) getItem(position);

		if (answer.getModuleId() != 123) {
			view.setVisibility(View.VISIBLE);
			ImageView remark = (ImageView) ViewHolderUtil.get(view,R.id.my_work_item_remark);
			TextView workName = (TextView) ViewHolderUtil.get(view,R.id.my_work_item_name);
			ProgressCircle progress =
					(ProgressCircle) ViewHolderUtil.get(view, R.id.progress_circle);
			progress.setIsArrow(false);
			TextView score = (TextView) ViewHolderUtil.get(view,R.id.my_work_item_score);
			ImageView ivArrow = (ImageView) ViewHolderUtil.get(view,R.id.iv_arrow_right);
			// Holds getSubmitStatus, which is separate from the getWorkStatus values used for the
			// score.
			int workStatus = answer.getSubmitStatus();
			int moduleId = answer.getModuleId();
			// Score chain: moduleId 5 shows the score with a suffix only when workStatus is 4;
			// moduleId 15 with workStatus 4 hides it; workStatus 16 shows fixed text; all other
			// cases show the formatted score with a suffix.
			if (moduleId == 5) {
				if (answer.getWorkStatus() == 4) {
					score.setVisibility(View.VISIBLE);
					score.setText(ScoreFormatter.formatScore(answer.getActualScore()) + "分");
				} else {
					score.setVisibility(View.GONE);
				}
			} else if (moduleId == 15 && answer.getWorkStatus() == 4) {
				score.setVisibility(View.GONE);
			} else if (moduleId == 123) {
				score.setVisibility(View.VISIBLE);
				score.setText(ScoreFormatter.formatScore(answer.getActualScore()) + "%");
			} else if (answer.getWorkStatus() == 16){
				score.setVisibility(View.VISIBLE);
				score.setText("评分中");
			} else {
				score.setVisibility(View.VISIBLE);
				score.setText(ScoreFormatter.formatScore(answer.getActualScore()) + "分");
			}

			// True only for moduleId 5 with workStatus 8; it keeps the plain submit-status-101
			// display from being used for those rows.
			boolean canReport = answer.getWorkStatus() == 8 &&
					answer.getModuleId() == 5;

			boolean isConvertFaild = workStatus == 101;
			if (!canReport && isConvertFaild) {
				progress.setVisibility(View.GONE);
				ivArrow.setVisibility(View.VISIBLE);
				workName.setTextColor(activity.getResources().getColor(R.color.default_text_color));
				workName.setText(answer.getResourceName());
			} else if (workStatus == 100) {
				// Builds a probe task for this answer and asks the manager whether a matching task
				// exists.
				DownloadTaskManager.DownloadTask downloadTask = DownloadTaskManager.getInstance()
						.getTask(new DownloadTaskManager.DownloadTask(answer, 0L));
				if (downloadTask == null) {
					workName.setTextColor(activity.getResources().getColor(R.color.red));
					workName.setText(answer.getResourceName());
					appendSmallText(workName, answer.getLogInfo());
					progress.setVisibility(View.GONE);
					ivArrow.setVisibility(View.VISIBLE);
					// With no task found, the row is shown like the failed case, and the answer's
					// submit status is rewritten to 1 in the shared list, so later binds take the
					// last branch.
					answer.setSubmitStatus(1);
				} else {
					// Progress is divided by 100f for the circle; for example, 45 becomes 0.45.
					progress.setProgress(downloadTask.info.getProgress() / 100f);
					progress.setVisibility(View.VISIBLE);
					ivArrow.setVisibility(View.GONE);
					workName.setTextColor(activity.getResources().getColor(R.color.default_text_color));
					workName.setText(answer.getResourceName());
				}
			} else {
				workName.setTextColor(activity.getResources().getColor(R.color.red));
				workName.setText(answer.getResourceName());
				appendSmallText(workName, answer.getLogInfo());
				progress.setVisibility(View.GONE);
				ivArrow.setVisibility(View.VISIBLE);
			}
			// INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not
			// there is a comment.
			remark.setVisibility(TextUtils.isEmpty(answer.getComment()) ? View.INVISIBLE : View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Appends a new line and then the text at 70% of the current size (for example, 20 becomes
	 * 14). It must run after setText, because it adds to whatever text is already there.
	 */
	private void appendSmallText(TextView tv, String text) {
		tv.append("\n");
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spannableString);
	}
}
