/*
 * Loads the user's submitted work twenty records at a time through MeDao.getMyStudyRecord and
 * keeps it in one list that the adapter shows. The first load and pull-down both request page 1,
 * which replaces the list, while pull-up requests the page after pageIndex, which is appended.
 * pageIndex and the answers list are the shared state, and only a successful, non-empty reply
 * moves pageIndex. Every path, whether offline, failed or successful, ends in stopRefresh so the
 * progress bar and both pull indicators are dismissed. The views must be found before init and
 * loadPage run, since both use them without null checks.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.ui.TeacherRemarkActivity;
import com.caldario.epaper.modules.me.adapter.StudyRecordAdapter;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习记录: the work the user submitted, newest first, with its score, upload state and teacher
 * comment marker (StudyRecordAdapter). Pulling down reloads the first page, pulling up loads the
 * next one. Tapping a record the teacher commented on shows the remark (TeacherRemarkActivity).
 */
public class StudyRecordActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener,
        PullToRefreshView.FooterRefreshListener {

    /**
     * A full page means more may follow, so load-more stays enabled only while a reply has at
     * least this many records.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshView refreshView;
    private ListView listView;
    private View emptyView;
    private StudyRecordAdapter adapter;
    private List<Answer> answers = new ArrayList<Answer>();
    /**
     * Number of the last page that returned records; it starts at 1 so the first pull-up asks for
     * page 2.
     */
    private int pageIndex = 1;

    @Override
    protected int setView() {
        return R.layout.activity_study_record;
    }

    @Override
    protected void findViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.study_record_refresh_view);
        listView = (ListView) findViewById(R.id.study_record_lv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Answer answer = (Answer) parent.getItemAtPosition(position);
                // A tap on a record without a teacher comment, or on a null item, does nothing.
                if (answer != null && !TextUtils.isEmpty(answer.getComment())) {
                    Intent intent = BaseJumpManager.createIntent(R.string.go_back,
                            StudyRecordActivity.this, TeacherRemarkActivity.class);
                    intent.putExtra("INTENT_FLAG_OBJ", answer);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void init() {
        setTitleText("学习记录");
        adapter = new StudyRecordAdapter(this, answers);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Only the first load shows the middle progress bar; pull refreshes use the pull
        // indicators, and stopRefresh hides both in either case.
        showMiddleProgressBar(getTitleText());
        loadPage(1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadPage(1);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadPage(pageIndex + 1);
    }

    /**
     * Page 1 replaces the list, a later page is appended; an empty page means there is no more.
     */
    private void loadPage(final int page) {
        // Offline, no request is made and the list stays as it is; stopRefresh is still needed, or
        // a pull that triggered this call would keep spinning.
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            stopRefresh();
            return;
        }
        MeDao.getInstance().getMyStudyRecord(EApplication.brandId, page, PAGE_SIZE,
                new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data) {
                        List<Answer> records = (List<Answer>) data;
                        // The list is cleared inside the callback, not before the request, so a
                        // failed refresh keeps the records already shown.
                        if (page == 1) {
                            answers.clear();
                        }
                        if (records != null && !records.isEmpty()) {
                            answers.addAll(records);
                            // pageIndex moves only when records came back. Example: with pages 1
                            // and 2 loaded, pageIndex is 2; if page 3 comes back empty, the toast
                            // shows and pageIndex stays 2.
                            pageIndex = page;
                        } else if (page > 1) {
                            showToastAlert("没有更多记录了");
                        }
                        // A short or empty page turns load-more off. A page of exactly 20 leaves
                        // it on, so the next pull-up may find an empty page and show the toast.
                        refreshView.setEnablePullLoadMoreDataStatus(records != null && records.size() >= PAGE_SIZE);
                        adapter.notifyDataSetChanged();
                        // The empty view is shown only when no record is held at all after a
                        // successful load; failures leave it unchanged.
                        emptyView.setVisibility(answers.isEmpty() ? View.VISIBLE : View.GONE);
                        stopRefresh();
                    }

                    // Both failure overloads end the refresh, but only this one also runs the
                    // inherited RequestCallback handling.
                    @Override
                    public void failed(int code, Object result) {
                        super.failed(code, result);
                        stopRefresh();
                    }

                    @Override
                    public void failed(Object result) {
                        stopRefresh();
                    }
                });
    }

    /**
     * Completes the header and the footer together, whichever pull started the load, and hides the
     * progress bar even when it was not shown.
     */
    private void stopRefresh() {
        hideMiddleProgressBar();
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
    }
}
