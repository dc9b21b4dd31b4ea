/*
 * Draws a list of downloadable resources, each row showing resource name, module name, a module
 * icon chosen from the numeric moduleId, and download state. getView looks up the row's views on
 * every call and wraps the state views in a new DownloadViewHolder. It passes the holder and the
 * item to bindItemState, which sets the ProgressCircle, size and speed texts by status. Module 7
 * rows are drawn as completed whatever their status. setItems swaps the backing list and redraws.
 */
package com.caldario.epaper.modules.scan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.libs.utils.CWLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the one passed in. That list must not be null,
     * since getCount dereferences it.
     */
    private List<DownLoadInfo> items = new ArrayList<DownLoadInfo>();
    private LayoutInflater inflater;

    public DownloadListAdapter(Context context, List<DownLoadInfo> downLoadInfos) {
        inflater = LayoutInflater.from(context);
        this.items = downLoadInfos;
    }


    /**
     * The new list is kept as given, and notifyDataSetChanged makes the ListView redraw from it.
     */
    public void setItems(List<DownLoadInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Any exception while binding, including a non-numeric moduleId, returns the row as far as
        // it was bound.
        try {
            // Rows carry no tag, so views are found again on each call. Anything not set below
            // keeps the previous item's state on a recycled row.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_content_list_item2, null);
            }
            TextView resource_name = (TextView) view.findViewById(R.id.resource_name);
            TextView tx_module_name = (TextView) view.findViewById(R.id.tx_module_name);
            ImageView img_module_type = (ImageView) view.findViewById(R.id.img_module_type);
            ProgressCircle pb = (ProgressCircle) view.findViewById(R.id.directory_item_min_pb);
            ImageView item_iocn = (ImageView) view.findViewById(R.id.item_iocn);

            // Positions past the end and null items return the row without binding.
            if (position < items.size()) {
                //info为空的情况
                if (items.get(position) != null) {
                    resource_name.setText(items.get(position).getResourceName());
                    tx_module_name.setText(items.get(position).getModuleName());
                    // An id not listed here leaves the icon from the recycled row. Ids 123 and 126
                    // share one icon.
                    switch (Integer.parseInt(items.get(position).getModuleId())){
                        case 15:
                            img_module_type.setImageResource(R.drawable.module_type_listen_speak_exam);
                            break;
                        case 18:
                            img_module_type.setImageResource(R.drawable.module_type_micro_skills);
                            break;
                        case 9:
                            img_module_type.setImageResource(R.drawable.module_type_train);
                            break;
                        case 5:
                            img_module_type.setImageResource(R.drawable.module_type_test);
                            break;
                        case 7:
                            img_module_type.setImageResource(R.drawable.module_type_essay);
                            break;
                        case 10:
                            img_module_type.setImageResource(R.drawable.module_type_repeat);
                            break;
                        case 30:
                            img_module_type.setImageResource(R.drawable.module_type_dictation);
                            break;
                        case 123:
                        case 126:
                            img_module_type.setImageResource(R.drawable.module_type_video);
                            break;
                        case 124:
                            img_module_type.setImageResource(R.drawable.module_type_online_answer);
                            break;
                    }

                    // essay module (7) always shows its state; others each status listed below
                    if (7 == Integer.valueOf(items.get(position).getModuleId())) {
                        DownloadViewHolder viewHolder = new DownloadViewHolder();
                        viewHolder.progressCircle = pb;
                        viewHolder.placeholderIcon = item_iocn;
                        viewHolder.speedText = (TextView) view.findViewById(R.id.down_speed__tv);
                        viewHolder.sizeText = (TextView) view.findViewById(R.id.size_tv);
                        bindItemState(items.get(position), viewHolder);
                    } else {
                        // Any other status skips bindItemState, so a recycled row keeps the
                        // previous item's progress widgets.
                        switch (items.get(position).getStatus()) {
                            case 0:
                            case 1:
                            case 22:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                if (items.get(position) != null) {
                                    DownloadViewHolder viewHolder = new DownloadViewHolder();
                                    viewHolder.progressCircle = pb;
                                    viewHolder.placeholderIcon = item_iocn;
                                    viewHolder.speedText = (TextView) view.findViewById(R.id.down_speed__tv);
                                    viewHolder.sizeText = (TextView) view.findViewById(R.id.size_tv);
                                    bindItemState(items.get(position), viewHolder);
                                }
                                break;
                        }
                    }

                } else {
                    Log.d("DownLoadInfos", "#######info == null##########");
                }


            }


        } catch (Exception e) {
            e.getStackTrace();
            return view;
        }
        return view;
    }

    /**
     * First resets the placeholder, the circle's visibility and its error flag, because status 0
     * and status 3 may have changed them on a recycled row. The whole body sits in a try, so a
     * failing parse or lookup leaves the widgets partly set.
     */
    private void bindItemState(DownLoadInfo info, DownloadViewHolder viewHolder) {
        try {
            ProgressCircle pb = viewHolder.progressCircle;
            TextView sizeTextView = viewHolder.sizeText;
            TextView speedTextView = viewHolder.speedText;

            viewHolder.placeholderIcon.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            pb.setIsError(false);

            // Module 7 is checked again here, so it is drawn completed with any status, and its
            // size and speed texts are hidden.
            if (Integer.parseInt(info.getModuleId()) == 7) {

                CWLog.d("Scan","ModuleInfo.ModuleInfoId.MODULE_ID_ESSAY="+info.getModuleId());
                pb.showCompleted();
                speedTextView.setVisibility(View.GONE);
                sizeTextView.setVisibility(View.GONE);
            } else {
                CWLog.d("Scan","ModuleInfo.ModuleInfoId.MODULE_ID_ESSAY  info.getStatus()="+info.getStatus());
                switch (info.getStatus()) {
                    // The circle is marked as an error when the item's URL is null or empty.
                    // Statuses 0, 4, 5 and 22 leave the size and speed views as a recycled row had
                    // them.
                    case 0: {
                        pb.setProgress(0f);
                        pb.setIsError(TextUtils.isEmpty(info.getUrl()));
                        pb.showIdle();
                        break;
                    }
                    case 1: {
                        pb.showWaiting();
                        // Waiting rows show the size with a unit, e.g. a size of 12 shows "12 MB".
                        // The speed view is made visible but its text is not set.
                        sizeTextView.setVisibility(View.VISIBLE);
                        speedTextView.setVisibility(View.VISIBLE);
                        sizeTextView.setText(info.getSize() + " MB");
                        break;
                    }
                    case 2: {//正在下载的布局
                        // A running task's progress replaces the stored value. The speed view
                        // shows that progress followed by a slash, e.g. 45 shows "45/" and sets
                        // the circle to 0.45.
                        DownLoadInfo downLoad = DownloadTaskManager.getInstance().findTask(info);
                        if (downLoad != null) {
                            info.setProgress(downLoad.getProgress());
                        }
                        speedTextView.setVisibility(View.VISIBLE);
                        speedTextView.setText(info.getProgress() + "/");
                        pb.setProgress(info.getProgress() / 100.0f);
                        break;
                    }
                    case 3: {//下载完成的布局
                        CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
                        // Completion is judged by the resource JSON path for this book, chapter,
                        // module and version. If the path is missing, the circle is replaced by
                        // the placeholder icon even though the status is 3.
                        String path = FilePaths.getResourceJsonPath(info.getBookId(), info.getChapterId(),
                                info.getModuleId(), info.getVersionId());
                        File jsondir = new File(path);
                        if (jsondir.exists()) {
                            pb.showCompleted();
                        } else {
                            pb.setVisibility(View.GONE);
                            viewHolder.placeholderIcon.setVisibility(View.VISIBLE);
                        }
                        speedTextView.setVisibility(View.GONE);
                        sizeTextView.setVisibility(View.GONE);
                        break;
                    }
                    case 4:
                        pb.showPaused();
                        break;
                    case 5:
                        Log.i("dltrace", getClass().getName() + "DownloadStatus.STATU_FAILED" + info.getChapterName());
                        pb.showFailed();
                        break;
                    case 22: {
                        CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");
                        pb.showWaiting();
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * Built fresh for each bind and never stored as a view tag; it only groups the views that
     * bindItemState needs.
     */
    private class DownloadViewHolder {

        public ProgressCircle progressCircle;
        public TextView sizeText;
        public TextView speedText;
        public ImageView placeholderIcon;

    }


}
