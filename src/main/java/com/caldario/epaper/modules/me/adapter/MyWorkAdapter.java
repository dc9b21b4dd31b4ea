/*
 * Binds a list of MyWork entries to an expandable list: each MyWork is a group row with its send
 * date and an optional message tip, and each of its WorkContents is a child row. A child row gets
 * a type label and description chosen by module id, then one of three states: download progress,
 * undone or score. Only the child whose stored groupPosition and childPosition match its row gets
 * the download state, and updateDownloadState resets them to -1 once the status reaches 3. Clicks
 * on the tip and on the more button go to the MyWorkFragment given in the constructor, together
 * with the row's data, holder and positions.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.ui.MyWorkFragment;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadRateView;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.DateFormat;
import com.caldario.mobilelib.utils.DeviceUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * 我的作业的适配器
 *
 */
public class MyWorkAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * The list is held by reference, so the caller and this adapter share the same entries.
     */
    private List<MyWork> works;
    private final int groupType = 0;
    private final int childType = 1;
    /**
     * Receives the tip popup and more menu requests from group and child rows.
     */
    private MyWorkFragment listener;

    public MyWorkAdapter(Activity activity, MyWorkFragment listener,
                         List<MyWork> works) {
        this.activity = activity;
        this.listener = listener;
        this.works = works;
    }

    @Override
    public int getGroupCount() {
        return works.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index past the end of works gives no children instead of throwing.
        if (groupPosition < works.size()) {
            return works.get(groupPosition).getWorkContents().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return works.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return works.get(groupPosition).getWorkContents().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A child's id is only its index within its group, so children in different groups share ids.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Inflates the group layout once per row view and keeps its views in a WorkGroupHolder tag.
     * Only the first group shows the head spacer, and the visibility is set both ways because a
     * recycled view keeps its last value.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        WorkGroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_home_work_group_layout, null);
            holder = new WorkGroupHolder();
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.item_my_group_time_tv);
            holder.parentView = convertView
                    .findViewById(R.id.item_my_group_parent_view);
            holder.tipsLayout =  convertView
                    .findViewById(R.id.rll_tips);
            holder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_my_group_msg);
            holder.headSpace = convertView.findViewById(R.id.group_head_space);
            convertView.setTag(holder);
        } else {
            holder = (WorkGroupHolder) convertView.getTag();
        }
        if (groupPosition == 0) {
            holder.headSpace.setVisibility(View.VISIBLE);
        } else {
            holder.headSpace.setVisibility(View.GONE);
        }
        bindGroupView(groupPosition, holder);
        return convertView;
    }

    /**
     * Uses the same recycling as getGroupView, with a WorkChildHolder. All view state is left to
     * bindChildView, which has to set every view it relies on, since a recycled row still holds
     * the previous row's state.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        WorkChildHolder childHolder = null;
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.item_home_work_child_layout, null);
            childHolder = new WorkChildHolder();
            childHolder.progressView = (DownLoadRateView) convertView
                    .findViewById(R.id.pro_cir_down);
            childHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_work_child_name);
            childHolder.descText = (TextView) convertView
                    .findViewById(R.id.tv_work_description);
            childHolder.totalScoreText = (TextView) convertView.findViewById(R.id.tv_total_score);
            childHolder.typeIconText = (TextView) convertView
                    .findViewById(R.id.iv_work_type_icon);
            childHolder.undoText = (TextView) convertView.findViewById(R.id.tv_undo_work);
            childHolder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
            childHolder.moreButton = (LinearLayout) convertView.findViewById(R.id.ll_more);
            childHolder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rll_more_menu);
            childHolder.footView = convertView.findViewById(R.id.view_child_foot);
            childHolder.repeatText = (TextView) convertView.findViewById(R.id.tv_repeat_again);
            childHolder.headView = convertView.findViewById(R.id.view_child_head);
            childHolder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.rll_score);
            childHolder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
            childHolder.scoreBackground = (ImageView) convertView.findViewById(R.id.iv_score_background);
            childHolder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            convertView.setTag(childHolder);
        } else {
            childHolder = (WorkChildHolder) convertView.getTag();
        }
        bindChildView(groupPosition, childPosition, childHolder);
        return convertView;
    }

    /**
     * A group with isDel 1 hides its content view but still takes up a list row. Otherwise the
     * send date and the effective date are each multiplied by 1000 before formatting. The three
     * popup strings are built here so the click listener captures this group's values.
     */
    private void bindGroupView(final int groupPosition, final WorkGroupHolder holder) {
        MyWork work = works.get(groupPosition);

        if (work.getIsDel() == 1) {
            holder.parentView.setVisibility(View.GONE);
        } else {
            holder.parentView.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateFormat.getDateString(work.sendDate * 1000l));
            final String homeworkName = activity.getResources()
                    .getString(R.string.str_homework_name) + "  " + work.getWorkName();
            final String deadline = activity.getResources()
                    .getString(R.string.str_dead_line)
                    + "  " + DateFormat.getDateString(work.getEffectiveDate() * 1000l);

            final String messageText =
                    activity.getResources().getString(R.string.str_homework_message)
                            + "  " + work.getWorkMessage();

            // The tip area appears only for a non-empty message. Its listener is replaced on every
            // bind, so a recycled row with a message opens the popup for its current group.
            if (work.getWorkMessage() != null && work.getWorkMessage().length() > 0) {
                holder.tipsLayout.setVisibility(View.VISIBLE);
                holder.tipsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showHintPopup(
                                v, holder.msgIcon, homeworkName, deadline, messageText);
                    }
                });
            } else {
                holder.tipsLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets a child row in three steps: the head and foot spacers by position, the state area
     * (download, score or undone), then the type label, description and more button by module id.
     * In this method only module 10 reads readTimes from requirementContent; other modules keep 1.
     */
    private void bindChildView(final int groupPosition, final int childPosition,
                               WorkChildHolder holder) {
        MyWork work = works.get(groupPosition);
        List<WorkContents> workContents = work.getWorkContents();
        WorkContents contents = workContents.get(childPosition);
        String requirementContent;

        String resourceName = contents.getResourceName();
        // Only the last child shows the foot view and only the first shows the head view, so a
        // group with one child shows both.
        if (childPosition == workContents.size() - 1) {
            holder.footView.setVisibility(View.VISIBLE);
        } else {
            holder.footView.setVisibility(View.GONE);
        }

        if (childPosition == 0) {
            holder.headView.setVisibility(View.VISIBLE);
        } else {
            holder.headView.setVisibility(View.GONE);
        }


        if (TextUtils.isEmpty(resourceName)) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(resourceName);
        }
        // Only visibility is set here; this adapter never sets the comment's text.
        if (TextUtils.isEmpty(contents.getCommentContent())) {
            holder.commentText.setVisibility(View.GONE);
        } else {
            holder.commentText.setVisibility(View.VISIBLE);
        }

        requirementContent = contents.requirementContent;
        // Example: module 10 with readtimes 3 and submitCount 2 sends the matching row to
        // updateDownloadState. Once submitCount reaches 3, the row shows the score if doWorkId is
        // above 0.
        int readTimes = 1;
        if (contents.getModuleId() == 10 && !TextUtils.isEmpty(requirementContent)) {
            Gson gson = new Gson();
            RequirementContent childResource = gson.fromJson(requirementContent, RequirementContent.class);
            readTimes = childResource.getReadtimes();
        }

        // A child whose stored group and child positions match this row is the one being
        // downloaded. It gets the download state until enough submissions exist, which is
        // readTimes for module 10 and 1 for others; then, like every other row, it shows either
        // its score or its undone state.
        if (contents.groupPosition == groupPosition && contents.childPosition == childPosition) {
            if (contents.getModuleId() == 10 && contents.getSubmitCount()
                    < readTimes) {
                updateDownloadState(contents, holder);
            } else if (contents.getSubmitCount() < 1) {
                updateDownloadState(contents, holder);
            } else if (Long.valueOf(contents.getDoWorkId()) > 0) {
                bindScoreState(holder, contents);
            } else {
                bindUndoneState(holder, contents);
            }
        } else {
            // A row that is not being downloaded needs both a submission and a positive doWorkId
            // for the score state.
            if (contents.getSubmitCount() > 0 && Long.valueOf(contents.getDoWorkId()) > 0) {
                bindScoreState(holder, contents);
            } else {
                bindUndoneState(holder, contents);
            }
        }
        // A new listener on each bind carries this row's work, contents, positions and holder to
        // showMoreMenu.
        holder.moreButton.setOnClickListener(new MoreClickListener(work, contents,
                groupPosition, childPosition, holder));
        // The button is made visible here and hidden only in the module 126 and 123 branch,
        // because a recycled row may have had it hidden.
        holder.moreButton.setVisibility(View.VISIBLE);
        // Gson returns null for a null or empty JSON string, which is why the result is
        // null-checked. speekingtype is used as an index into the options array chosen by resource
        // type. A parse failure or an index outside the array lands in the catch, which sets the
        // fixed label. A missing requirement or a negative speekingtype gets that label too, with
        // no description.
        if (contents.getModuleId() == 10 || contents.getModuleId() == 127) {
            try {
                setReadTimesText(holder, contents);
                RequirementContent requirement = new Gson().fromJson(contents.requirementContent, RequirementContent.class);
                if (requirement != null && requirement.speekingtype >= 0) {
                    holder.descText.setVisibility(View.VISIBLE);
                    int arrayId = 0;
                    int index = 0;
                    // A resource type equal to the fixed id picks the sentence options, and any
                    // other type picks the word options. Both branches use speekingtype as the
                    // index.
                    if (contents.getResourceType().equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                        //句子
                        arrayId = R.array.sentence_speek_type_options;
                        index = requirement.speekingtype;
                    } else {
                        arrayId = R.array.word_speek_type_options;
                        index = requirement.speekingtype;
                    }

                    String name = activity.getResources().getStringArray(arrayId)[index];
                    holder.typeIconText.setText(name);
                } else {
                    holder.typeIconText.setText("同步跟读");
                    holder.descText.setText("");
                }
            } catch (Exception e) {
                holder.typeIconText.setText("同步跟读");
            }

            // Once anything has been submitted the label takes its disabled background. Each
            // module branch below follows the same pattern.
            if (contents.getSubmitCount() > 0) {
                holder.typeIconText.setBackgroundResource(R.drawable.label_gd_disable);
            } else {
                holder.typeIconText.setBackgroundResource(R.drawable.label_gd_normal);
            }
        } else if (contents.getModuleId() == 15) {
            holder.typeIconText.setText("听说模考");
            if (contents.getSubmitCount() > 0) {
                holder.typeIconText.setBackgroundResource(R.drawable.label_tsmk_disable);
            } else {
                holder.typeIconText.setBackgroundResource(R.drawable.label_tsmk_normal);
            }

            holder.descText.setText("");
            // The description counts the comma-separated entries of checkedResource, so "a,b,c"
            // gives 3 for total_big_question. split drops trailing empty entries, so "a,b," gives
            // 2.
            if (!TextUtils.isEmpty(contents.getCheckedResource())) {
                holder.descText.setVisibility(View.VISIBLE);
                String[] checkedResources = contents.getCheckedResource().split(",");
                holder.descText.setText(activity.getString(R.string.total_big_question,
                        checkedResources == null ? 0 : checkedResources.length));
            }

        } else if (contents.getModuleId() == 124) {
            holder.typeIconText.setText("线上作答");
            holder.descText.setText("");
            if (contents.getSubmitCount() > 0) {
                holder.typeIconText.setBackgroundResource(R.drawable.label_zxzd_disable);
            } else {
                holder.typeIconText.setBackgroundResource(R.drawable.label_zxzd_normal);
            }
        } else if (contents.getModuleId() == 126 || contents.getModuleId() == 123) {

            // Modules 126 and 123 show no description, hide the more button and clear the more
            // menu's listener. The first background is replaced right away by the submitted-state
            // background.
            holder.descText.setText("");
            holder.typeIconText.setText("视频讲解");
            holder.typeIconText.setBackgroundResource(R.drawable.shipinjiangjie);

            if (contents.getSubmitCount() > 0) {
                holder.typeIconText.setBackgroundResource(R.drawable.label_spjj_disable);
            } else {
                holder.typeIconText.setBackgroundResource(R.drawable.label_spjj_normal);
            }

            holder.moreButton.setVisibility(View.GONE);
            holder.moreMenu.setOnClickListener(null);
        } else {
            // Any other module gets no description and shows the more button.
            holder.descText.setText("");
            holder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This shows download progress, or the final state, from contents.getDownloadStatus(). Status
     * 1 and 22 both show the waiting state, 2 downloading, 4 paused and 5 error. Each of these
     * hides the score and undone views.
     */
    public void updateDownloadState(WorkContents contents, WorkChildHolder holder) {
        String requirementContent;
        requirementContent = contents.requirementContent;
        // readTimes is worked out as in bindChildView and is only read by the default branch
        // below.
        int readTimes = 1;
        if (contents.getModuleId() == 10 && !TextUtils.isEmpty(requirementContent)) {
            Gson gson = new Gson();
            RequirementContent childResource = gson.fromJson(requirementContent, RequirementContent.class);
            readTimes = childResource.getReadtimes();
        }

        // The text turns grey when the work already has a submission and a positive doWorkId;
        // otherwise it uses the normal title and subtitle colors.
        if (contents.getSubmitCount() > 0 && Long.valueOf(contents.getDoWorkId()) > 0) {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.item_title_false));
            holder.descText.setTextColor(activity.getResources().getColor(R.color.item_title_false));
        } else {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.item_main_title));
            holder.descText.setTextColor(activity.getResources().getColor(R.color.item_deputy_title));
        }

        CWLog.i("homeworkadapter下载状态", contents.getDownloadStatus() + "");

        switch (contents.getDownloadStatus()) {
            case 1:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.undoText.setVisibility(View.GONE);
                holder.progressView.showWaiting();
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.undoText.setVisibility(View.GONE);
                holder.progressView.showDownloading();
                // downLoadProgress is divided by 100, so 45 becomes 0.45 for the progress view.
                holder.progressView.setProgress(
                        contents.downLoadProgress / 100.0F);
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Status 3 shows the finished icon, then the score or undone state. Modules 123
                // and 126 without a score only hide the progress view and leave the undone views
                // as they were.
                holder.progressView.showFinished();
                if (contents.getSubmitCount() > 0 && Long.valueOf(contents.getDoWorkId()) > 0) {
                    bindScoreState(holder, contents);
                } else {
                    if (contents.getModuleId() == 123 || contents.getModuleId() == 126) {
                        holder.progressView.setVisibility(View.GONE);
                    } else {
                        bindUndoneState(holder, contents);
                    }
                }
                // Resetting the stored positions to -1 ends the download display. Later binds of
                // this child no longer match its row and take the non-download branch in
                // bindChildView.
                contents.childPosition = -1;
                contents.groupPosition = -1;
                break;
            case 4:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.undoText.setVisibility(View.GONE);
                holder.progressView.showPaused();
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.undoText.setVisibility(View.GONE);
                holder.progressView.showError();
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            case 22:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.undoText.setVisibility(View.GONE);
                holder.progressView.showWaiting();
                holder.progressView.setVisibility(View.VISIBLE);
                break;
            default:
                // For any other status, module 10 shows the score once submitCount reaches
                // readTimes, whatever doWorkId is; other modules need a submission and a positive
                // doWorkId. For example, module 10 with readtimes 2 and submitCount 2 shows the
                // score even with doWorkId 0.
                if (contents.getModuleId() != 10 && contents.getSubmitCount() > 0
                        && Long.valueOf(contents.getDoWorkId()) > 0) {
                    bindScoreState(holder, contents);
                } else if (contents.getModuleId() == 10
                        && contents.getSubmitCount() >= readTimes) {
                    bindScoreState(holder, contents);
                } else {
                    bindUndoneState(holder, contents);
                }
                break;
        }
    }

    /**
     * Builds the read-count description for modules 10 and 127 and shows its numbers in red at
     * 16dp. An empty requirementContent leaves descText untouched, and a negative speekingtype
     * clears it. If anything fails, descText gets whatever text was built before the failure.
     */
    private void setReadTimesText(WorkChildHolder holder, WorkContents contents) {
        String requirementContent;
        requirementContent = contents.requirementContent;
        if (!TextUtils.isEmpty(requirementContent)) {
            String work_description = "";
            try {
                RequirementContent requirement = new Gson().fromJson(requirementContent, RequirementContent.class);
                CWLog.i("setRepeatCountResourceType", contents.getResourceType());
                CWLog.i("setRepeatCountspeakType", requirement.speekingtype + "");
                if (requirement != null) {
                    if (requirement.speekingtype >= 0) {
                        holder.descText.setVisibility(View.VISIBLE);
                        int arrayId = 0;
                        if (contents.getResourceType().equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                            //句子
                            arrayId = R.array.sentence_speek_type_options;
                        } else {
                            arrayId = R.array.word_speek_type_options;
                        }
                        String readTimes = requirement.getReadtimes() + "";

                        String readCount = contents.getSubmitCount() + "";
                        if (contents.getSubmitCount() > 0) {
                            // With readtimes 3 and submitCount 2 the text is 老师要求读3次,已读2次; with no
                            // submissions only the first part, 老师要求读3次, is used.
                            work_description = "老师要求读" + readTimes + "次,已读" + readCount + "次";
                        } else {
                            work_description = "老师要求读" + readTimes + "次";
                        }
                        CWLog.i("readTimes", readTimes);
                        CWLog.i("work_description", work_description);

                        SpannableStringBuilder builder = new SpannableStringBuilder(work_description);

                        // No digit comes before the required count, so indexOf finds it right
                        // after 老师要求读. In the example, "3" spans 5 to 6.
                        int start = work_description.indexOf(readTimes);
                        int end = start + readTimes.length();

                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(activity, 16f)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (contents.getSubmitCount() > 0) {
                            // lastIndexOf is used because the read count can equal the required
                            // count: with both at 3, indexOf would find the first 3 again. In the
                            // 3 and 2 example the read count spans 10 to 11.
                            start = work_description.lastIndexOf(readCount);
                            end = start + readCount.length();

                            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(activity, 16f)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        holder.descText.setText(builder);

                    } else {
                        holder.descText.setText("");
                    }
                }
            } catch (Exception e) {
                holder.descText.setText(work_description);
                CWLog.i("cwException", e.toString());

                e.getStackTrace();
            }
        }
    }


    /**
     * Shows the undone state: repeat text, total score and score area hidden, normal title colors,
     * then one of three looks chosen by whether downloaded files exist.
     */
    private void bindUndoneState(WorkChildHolder holder, WorkContents contents) {
        try {
            holder.repeatText.setVisibility(View.GONE);
            holder.totalScoreText.setVisibility(View.GONE);
            holder.scoreLayout.setVisibility(View.GONE);
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.item_main_title));
            holder.descText.setTextColor(activity.getResources().getColor(R.color.item_deputy_title));
            String jsonpath = FilePaths.getMainJsonPath(contents.getPackageId(),
                    contents.getcId());

            File jsonFile = new File(jsonpath);

            String filePath =
                    FilePaths.getCatalogueDir(contents.getPackageId(), contents.getcId(),
                            contents.getModuleId() + "", contents.getVersionId());
            File file = new File(filePath);
            // Because && binds tighter than ||, workTag 2 on its own gives the not-finished label,
            // even for modules 126 and 123. Otherwise the main JSON file or the catalogue
            // directory must exist, and the module must be neither 126 nor 123.
            if (contents.workTag == 2 || (jsonFile.exists() || file.exists()) &&
                    contents.getModuleId() != 126 && contents.getModuleId() != 123) {
                holder.undoText.setText("未完成");
                holder.undoText.setVisibility(View.VISIBLE);
                holder.progressView.showFinished();
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                // With nothing downloaded, modules 126 and 123 show neither progress nor undone
                // view. Other modules show the undone text view and the download icon.
                if (contents.getModuleId() == 126 || contents.getModuleId() == 123) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.undoText.setVisibility(View.GONE);
                } else {
                    holder.undoText.setVisibility(View.VISIBLE);
                    holder.progressView.showDownload();
                    holder.progressView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows the score area with grey titles. The score text size is 23 on small screens and 30
     * otherwise, and some branches below set it to 18.
     */
    private void bindScoreState(WorkChildHolder holder, WorkContents contents) {
        holder.progressView.setVisibility(View.GONE);
        holder.undoText.setVisibility(View.GONE);
        holder.scoreLayout.setVisibility(View.VISIBLE);
        holder.scoreBackground.setVisibility(View.VISIBLE);
        holder.unitText.setVisibility(View.VISIBLE);
        if (DeviceUtil.isSmallScreen(activity)) {
            holder.scoreText.setTextSize(23);
        } else {
            holder.scoreText.setTextSize(30);
        }
        holder.nameText.setTextColor(activity.getResources().getColor(R.color.item_title_false));
        holder.descText.setTextColor(activity.getResources().getColor(R.color.item_title_false));

        // workScore is trimmed, and zero is shown as a total of 100: a value printing as 0.0
        // becomes "0" and gives 总分100分, while one printing as 120.5 gives 总分120.5分.
        String workScore = trimTrailingZeros(contents.workScore + "");
        String totalScore = "总分" + (workScore.equals("0") || workScore.equals("0.00") || workScore.equals("0.00") ? "100" : workScore) + "分";
        holder.totalScoreText.setVisibility(View.VISIBLE);
        holder.totalScoreText.setText(totalScore);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(activity, 15.0F));
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(Color.parseColor("#41403e"));
        // For modules 10 and 127 the repeat button stays visible until submitCount reaches
        // readTimes, which is 1 when requirementContent is empty.
        if (contents.moduleId == 10 || contents.moduleId == 127) {
            String requirementContent = contents.requirementContent;
            int readTimes = 1;
            if (!TextUtils.isEmpty(requirementContent)) readTimes = new Gson().fromJson(requirementContent, RequirementContent.class).getReadtimes();
            if (contents.getSubmitCount() >= readTimes) {
                //已完成，无“重新作答”按钮
                holder.repeatText.setVisibility(View.GONE);
            } else {
                //未达到练习次数，有“重新作答”按钮
                holder.repeatText.setVisibility(View.VISIBLE);
            }

            // Status 16 replaces the score and unit with the pending text. Otherwise actualScore
            // is rounded to a whole number, so 87.6 shows 88.
            if (contents.workStatus != 16) {

                long actualScore = Math.round(contents.actualScore);

                String strs = actualScore + "";

                SpannableString html = new SpannableString(strs);
                html.setSpan(colorSpan, 0, strs.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                html.setSpan(sizeSpan, 0, strs.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.scoreText.setText(strs);

            } else {
                holder.unitText.setVisibility(View.GONE);
                holder.scoreText.setText("批改中");
            }
        } else if (contents.moduleId == 15) {
            holder.repeatText.setVisibility(View.GONE);
            // Outside status 16, module 15 shows actualScore with trailing zeros removed, so a
            // value printing as 90.0 shows 90. Status 16 shows the pending text at size 18 with no
            // unit.
            if (contents.workStatus != 16) {

                String actualScore = contents.actualScore + "";
                actualScore = trimTrailingZeros(actualScore);

                trimTrailingZeros(totalScore);

                SpannableString html = new SpannableString(actualScore);
                html.setSpan(colorSpan, 0, actualScore.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                html.setSpan(sizeSpan, 0, actualScore.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.scoreText.setText(actualScore);

            } else {
                long score = Math.round(contents.workScore);
                String strs = score + "";
                holder.scoreText.setTextSize(18);
                holder.scoreText.setText("评分中");
                holder.unitText.setVisibility(View.GONE);
            }
        } else if (contents.moduleId == 124) {
            holder.repeatText.setVisibility(View.GONE);

            String actualScore = contents.actualScore + "";
            actualScore = trimTrailingZeros(actualScore);
            trimTrailingZeros(totalScore);
            SpannableString html = new SpannableString(actualScore);
            html.setSpan(colorSpan, 0, actualScore.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            html.setSpan(sizeSpan, 0, actualScore.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Module 124 treats statuses 16 and 17 as pending: the unit and score background are
            // hidden, and the pending text is shown at size 18. Other statuses make both visible
            // again, since a recycled row may have hidden them.
            if (contents.workStatus != 16 &&
                    contents.workStatus != 17) {
                holder.scoreBackground.setVisibility(View.VISIBLE);
                holder.unitText.setVisibility(View.VISIBLE);
                holder.scoreText.setText(actualScore);
            } else {
                holder.unitText.setVisibility(View.GONE);
                holder.scoreText.setText("批改中");
                holder.scoreText.setTextSize(18);
                holder.scoreBackground.setVisibility(View.GONE);
            }
        } else {
            // Any other module gets an empty score text.
            holder.scoreText.setText("");
        }
    }

    /**
     * Removes trailing zeros after a decimal point, then any dot left at the end: "90.50" gives
     * "90.5" and "90.0" gives "90". Strings without a dot, such as "100", come back unchanged, so
     * zeros in whole numbers stay. A dot at index 0 also leaves the string unchanged, because the
     * check needs an index above 0.
     */
    public static String trimTrailingZeros(String number) {
        //包含小数点，则去除尾部的零

        String string = number;
        if (string.indexOf(".") > 0) {

            // The reluctant 0+? still has to reach the end anchor, so it removes the whole run of
            // trailing zeros.
            string = string.replaceAll("0+?$", "");//去掉多余的0
            string = string.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return string;
    }

    /**
     * Holds one row's data and positions so that a click on the more button passes them to
     * showMoreMenu. A click on any other view id does nothing.
     */
    class MoreClickListener implements View.OnClickListener {

        private MyWork work;
        private WorkContents contents;
        private final int groupPosition;
        private final int childPosition;
        private WorkChildHolder holder;

        public MoreClickListener(MyWork work, WorkContents contents, int groupPosition,
                                 int childPosition, WorkChildHolder holder) {
            this.work = work;
            this.contents = contents;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_more) {
                try {
                    listener.showMoreMenu(work, contents, holder, groupPosition, childPosition);
                } catch (OutOfMemoryError oom) {

                }
            }
        }
    }

    /**
     * Public and static so that the fragment, which receives holders through showMoreMenu, and
     * callers of updateDownloadState can reach the row's views directly.
     */
    public static class WorkChildHolder {
        public TextView nameText;
        public TextView descText;
        public TextView undoText;
        public TextView repeatText;
        public TextView totalScoreText;
        public TextView scoreText;
        public TextView unitText;
        public TextView commentText;
        public TextView typeIconText;
        public LinearLayout moreButton;
        public RelativeLayout moreMenu;
        public RelativeLayout scoreLayout;
        public DownLoadRateView progressView;

        public View footView;
        public View headView;

        public ImageView scoreBackground;

    }

    /**
     * Views of one group row, stored as the row's tag.
     */
    private class WorkGroupHolder {
        private View parentView;
        private View tipsLayout;
        private TextView timeText;
        private ImageView msgIcon;
        private View headSpace;
    }
}
