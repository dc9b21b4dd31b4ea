/*
 * Shows the download list that a QR scan passes in and lets the user start, pause, resume or open
 * each entry by tapping it. loadData reads the intent extras. When the type flag is set, only the
 * empty view shows. Otherwise the DownLoadInfo list is bound to a DirectoryListAdapter, unless
 * setupAdapter decides to hide it. Between the event-bus registration in init and the
 * unregistration in onDestroy, DownLoadEvent posts copy status and progress into the matching list
 * entry and refresh the adapter. If any server in the server list has required equal to 1, the
 * list is replaced by an empty view with a different image.
 */
package com.caldario.epaper.modules.scan.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.adapter.DirectoryListAdapter;
import com.caldario.epaper.modules.scan.intent.ScanNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EpaperQRInfoActivity extends BaseActivity{
	private LinearLayout emptyView;
	private ListView listView;
	private DirectoryListAdapter adapter;

	/**
	 * Boxed flag set from INTENT_FLAG_TYPE in loadData. When it is true, only the empty view is
	 * shown and downloadList stays null.
	 */
	private Boolean typeFlag;
	/**
	 * Entries that onEventMainThread updates in place. While this is null, every download event is
	 * ignored.
	 */
	private List<DownLoadInfo> downloadList;
	private List<EpaperInfo.Server> serverList;
	/**
	 * Read from INTENT_FLAG_STR and forwarded to the detail screen when a status-3 item is tapped.
	 */
	private String downLoadUrl;
	@Override
	protected int setView() {
		return R.layout.activity_loading_files;
	}
	
	@Override
	protected void findViews() {
		listView=(ListView) findViewById(R.id.loading_files_lv);
		emptyView=(LinearLayout) findViewById(R.id.no_data);
		
	}
	
	// 是否为预览模式
	boolean preView;

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// download
				DownLoadInfo info = (DownLoadInfo) parent.getItemAtPosition(position);
				if (info != null) {
					// The status picks the action: 0 and 5 start a download after the storage and
					// network checks, 1 and 2 pause it, 4 resumes it, and 3 opens the detail
					// screen.
					switch (info.getStatus()) {
					case 0:
					case 5:
						// Storage is checked before anything starts. The break leaves the switch,
						// so no task is started when space is short.
						if (ErrorHandler.isStorageInsufficient(info)) {
							ErrorHandler.showStorageInsufficient(
									EpaperQRInfoActivity.this, info.getSize());
							break;
						}

						// A task starts at once only on Wi-Fi. Otherwise the info is handed to a
						// warning dialog instead.
						if (NetworkUtils.isWifiOnline()) {
							DownloadTaskManager.getInstance().startTask(info);
						} else {
							ErrorHandler.showMobileDataWarning(EpaperQRInfoActivity.this, info);
						}
						
						break;
					case 1:
						DownloadTaskManager.getInstance().pauseTask(info);
						break;
					case 2:
						DownloadTaskManager.getInstance().pauseTask(info);
						break;
					case 3:
						if (preView) {
							ScanNavigator.startEpaperQRDetailPreview(R.string.go_back, EpaperQRInfoActivity.this,
									info, downLoadUrl, serverList, preView);
						} else {
							ScanNavigator.startEpaperQRDetail(R.string.go_back, EpaperQRInfoActivity.this,
									info, downLoadUrl,serverList);
						}
						break;
					case 4:
						DownloadTaskManager.getInstance().resumeTask(info);
						break;

					}
				} else {
					if (ErrorHandler.isStorageInsufficient(info)) {
						ErrorHandler.showStorageInsufficient(
								EpaperQRInfoActivity.this, info.getSize());
						return;
					}
					
					if (NetworkUtils.isWifiOnline()) {
						DownloadTaskManager.getInstance().startTask(info);
					} else {
						ErrorHandler.showMobileDataWarning(EpaperQRInfoActivity.this, info);
					}
				}
			}

		});
	}
	@Override
	protected void init() {
		setTitleText(R.string.qr_info);
		com.caldario.eventbus.EventBus.getDefault().register(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		try{
			// The server list is read before the branch, so hasRequiredServer can check it
			// whichever branch runs.
			serverList=(List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
			typeFlag=getIntent().getBooleanExtra("INTENT_FLAG_TYPE", false);
			preView=getIntent().getBooleanExtra("INTENT_FLAG_PRE_VIEW", false);
			if(typeFlag){
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}else{
				downloadList=new ArrayList<DownLoadInfo>();
				// The new ArrayList above is replaced at once by the extra. If the extra is
				// absent, size() throws and the catch below only logs it, so no adapter is set.
				downloadList=(ArrayList<DownLoadInfo>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
				CWLog.d("Scan", "Size="+downloadList.size());
				downLoadUrl=getIntent().getStringExtra("INTENT_FLAG_STR");
				setupAdapter(downloadList);
			}
			// This runs after either branch, so a required server hides the list even after
			// setupAdapter has bound it.
			if(hasRequiredServer()){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				TextView tv=(TextView)findViewById(R.id.show_tip);
				tv.setHint("");
				ImageView iv=(ImageView) findViewById(R.id.no_data_iv);
				iv.setImageResource(R.drawable.no_erweima);
			}
		}catch (Exception e) {
			e.getStackTrace();
			CWLog.d("Scan", e.toString());
		}
		
	}
	//判断服务列表是否有必须的
	private boolean hasRequiredServer(){
		// Null or empty gives false. Otherwise it returns true at the first server whose
		// getRequired() is 1; for example, values [0, 1] return true at index 1.
		if(serverList ==null || serverList.size() ==0){
			return false;
		}else{
			for(int i=0; i< serverList.size(); i++){
			    if(serverList.get(i).getRequired()==1){
				    return true; 
			    }
			}
			return false; 
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.caldario.eventbus.EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(DownLoadEvent event) {
		DownLoadInfo info=event.getInfo();
		// contains and indexOf rely on DownLoadInfo.equals, so the event may carry a different
		// instance. Its status and progress are copied into the entry that the adapter holds.
		if(downloadList!=null&&downloadList.contains(info)){
			DownLoadInfo dinfo=downloadList.get(downloadList.indexOf(info));
			dinfo.setStatus(info.getStatus());
			dinfo.setProgress(info.getProgress());
			// a list that is not shown (its first item unpublished) has no adapter
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void setupAdapter(List<DownLoadInfo> list) {
		try{
			// The list is shown when the first item's isPublish is 1, when the current user id
			// equals privilegedUserId, or in preview. An empty list makes get(0) throw; the catch
			// then leaves neither the adapter nor the empty view set.
			if((list!=null&&list.get(0).getIsPublish()==1)
			   ||EApplication.privilegedUserId
			   ==EApplication.getInstance().getUserInfo().getUserId()||preView){
				adapter = new DirectoryListAdapter(this, downloadList);
				listView.setAdapter(adapter);
			}else{
				// Otherwise the empty view shows the scan image, with its hint text cleared.
				emptyView.setVisibility(View.VISIBLE);
				android.widget.TextView tv=(android.widget.TextView) findViewById(R.id.show_tip);
				tv.setHint("");
				ImageView iv=(ImageView) findViewById(R.id.no_data_iv);
				iv.setImageResource(R.drawable.saoyisao);
			}
		}catch(Exception e){
			e.getStackTrace();
		}
	}

}
