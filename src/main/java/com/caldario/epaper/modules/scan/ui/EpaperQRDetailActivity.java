/*
 * Shows the resources of one downloaded chapter as a flat list and opens the one tapped. preCreate
 * reads the launch extras. loadData then reads two local files in a chain: the chapter's main
 * json, then the module catalogue that it names. buildRows flattens the modules into three
 * parallel structures that the adapter and openResource share. A tap maps its row back to its
 * module and its index there, and hands these to ModuleOpener with the launch extras; a refusal
 * reported back leads to showServices.
 */
package com.caldario.epaper.modules.scan.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.ContentListAdapter;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.ServicesDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ModuleOpener;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.ui.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A downloaded chapter package (INTENT_FLAG_OBJ): the resources of its modules, read from the
 * package's main json and the catalogue file it names. Tapping a resource opens it through
 * ModuleOpener, which first checks that the user may use it under the given service
 * (INTENT_FLAG_SERVICE_ID, -1 none) and the book's services (INTENT_FLAG_OBJ_LIST); a preview
 * (INTENT_FLAG_PRE_VIEW) opens it whatever the check says.
 */
public class EpaperQRDetailActivity extends BaseActivity {

    /**
     * Null when the launcher passed no chapter. loadData then shows the empty view at once and
     * never builds a row, so openResource always stops at its bounds check.
     */
    private DownLoadInfo downloadInfo;
    /**
     * servers, epaperInfo, serviceId and preView are only passed on to ModuleOpener on each tap.
     */
    private List<EpaperInfo.Server> servers;
    private EpaperInfo epaperInfo;
    private int serviceId;
    private boolean preView;

    private ListView listView;
    private View emptyView;
    private ContentListAdapter adapter;

    /** The rows, and under position + 1 the module of each row (as ContentListAdapter reads it). */
    private List<ModuleContent> contents = new ArrayList<ModuleContent>();
    /**
     * Keyed by row position plus one and filled together with contents and indexInModule in
     * buildRows. Example: module A with resources [r0 deleted, r1] and module B with [s0] give
     * contents [r1, s0], this map {1: A, 2: B} and indexInModule [1, 0].
     */
    private Map<Integer, Module> moduleByPosition = new HashMap<Integer, Module>();
    /** Each row's index in its module's resource list. */
    private List<Integer> indexInModule = new ArrayList<Integer>();

    @SuppressWarnings("unchecked")
    @Override
    protected void preCreate() {
        downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        servers = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        epaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_EPAPER_INFO");
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        preView = getIntent().getBooleanExtra("INTENT_FLAG_PRE_VIEW", false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_epaper_qr_detail;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.qr_detail_lv);
        emptyView = findViewById(R.id.qr_detail_empty);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResource(position);
            }
        });
    }

    @Override
    protected void init() {
        if (downloadInfo != null) {
            setTitleText(downloadInfo.getChapterName());
        }
        // The adapter gets the same list and map that buildRows later clears and refills in place.
        adapter = new ContentListAdapter(this, contents, moduleByPosition);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        if (downloadInfo == null) {
            showEmpty();
            return;
        }
        // The spinner shown here is hidden on every ending branch of both loads: success of the
        // second load, or any failure of either.
        showCricleProgress();
        String mainJson = FilePaths.getMainJsonPath(downloadInfo.getBookId(), downloadInfo.getChapterId());
        // First step of the chain. Only the catalogue file name is taken from the result, and a
        // null result counts as empty.
        EpaperApi.getInstance().loadLocalObject(mainJson, Main.class,
                new RequestCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
                    @Override
                    public void success(Object data) {
                        Main main = (Main) data;
                        if (main == null) {
                            hideCricleProgress();
                            showEmpty();
                        } else {
                            loadModules(main.getCatalogueFile());
                        }
                    }

                    @Override
                    public void failed(int code, Object obj) {
                        // Both failure forms end the same way, and the code is ignored.
                        failed(obj);
                    }

                    @Override
                    public void failed(Object obj) {
                        hideCricleProgress();
                        showEmpty();
                    }
                });
    }

    private void loadModules(String catalogueFile) {
        // The catalogue name is resolved against FilePaths.getModulesDir(), which takes no book or
        // chapter argument.
        String path = FilePaths.getModulesDir() + File.separator + catalogueFile;
        // The anonymous TypeToken subclass keeps the full List<Module> type for the loader, which
        // erasure would otherwise lose.
        Type type = new TypeToken<List<Module>>() {
        }.getType();
        EpaperApi.getInstance().loadLocalObject(path, type,
                new RequestCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data) {
                        hideCricleProgress();
                        // The rows are rebuilt before update so the adapter sees them. An empty
                        // result, a null list included, shows the empty view.
                        buildRows((List<Module>) data);
                        adapter.update(contents, moduleByPosition, null);
                        if (contents.isEmpty()) {
                            showEmpty();
                        }
                    }

                    @Override
                    public void failed(int code, Object obj) {
                        failed(obj);
                    }

                    @Override
                    public void failed(Object obj) {
                        hideCricleProgress();
                        showEmpty();
                    }
                });
    }

    /**
     * One row per resource of every module; resources marked deleted ("1") are left out.
     */
    private void buildRows(List<Module> modules) {
        // All three are cleared together and each kept resource adds one entry to each, so row p
        // lines up in contents, in indexInModule and, at key p + 1, in moduleByPosition.
        contents.clear();
        moduleByPosition.clear();
        indexInModule.clear();
        if (modules == null) {
            return;
        }
        for (Module module : modules) {
            List<ModuleContent> list = module.getResourceList();
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.size(); i++) {
                ModuleContent content = list.get(i);
                // Comparing from the literal side keeps a null isDeleted from throwing. Null or
                // any other value keeps the resource.
                if ("1".equals(content.isDeleted)) {
                    continue;
                }
                contents.add(content);
                // The size after adding is the new row's position plus one, which is the key
                // openResource reads back.
                moduleByPosition.put(contents.size(), module);
                // i also counts deleted entries, so it is the index in the module's full resource
                // list, not among the shown rows.
                indexInModule.add(i);
            }
        }
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void openResource(int position) {
        // Positions with no built row are ignored.
        if (position < 0 || position >= contents.size()) {
            return;
        }
        Module module = moduleByPosition.get(position + 1);
        showCricleProgress();
        // Hands over the row's resource, its module and its index in that module's full list,
        // together with the extras read in preCreate.
        ModuleOpener.openModule(this, downloadInfo, module, epaperInfo, contents.get(position),
                serviceId, servers, indexInModule.get(position), preView,
                new com.caldario.mobilelib.callback.BaseCallback() {
                    @Override
                    public void success(Object obj) {
                        // Called only when the check refused the resource and no service was
                        // given: the user is shown the services that would give access.
                        CheckValidBean bean = (CheckValidBean) obj;
                        // Only a refusal (isValid 0) leads on to the services; any other result
                        // does nothing here.
                        if (bean != null && bean.isValid == 0) {
                            showServices(bean);
                        }
                    }

                    @Override
                    public void failed(Object obj) {
                        hideCricleProgress();
                    }

                    @Override
                    public void failed(int code, Object obj) {
                        hideCricleProgress();
                    }
                });
    }

    /**
     * One service opens its detail; several are listed first.
     */
    private void showServices(final CheckValidBean bean) {
        // With no service to offer, either a null list or an empty one, only the server's message
        // is shown, as an alert toast.
        if (bean.services == null || bean.services.isEmpty()) {
            showToastAlert(bean.msg);
        } else if (bean.services.size() == 1) {
            MeNavigator.openServiceDetail(this, R.string.go_back, bean.services.get(0).id, -1, 22,
                    bean.msg);
        } else {
            // bean is final so the listener can read the same service list when an item is tapped;
            // the index is a position in that list.
            ServicesDialog dialog = new ServicesDialog(this, bean.services,
                    new ServicesDialog.ServiceItemClickListener() {
                        @Override
                        public void onServicesItemClick(int index) {
                            MeNavigator.openServiceDetail(EpaperQRDetailActivity.this,
                                    R.string.go_back, bean.services.get(index).id, -1, 22,
                                    bean.msg);
                        }
                    });
            dialog.show();
            dialog.setMessage(bean.msg);
        }
    }
}
