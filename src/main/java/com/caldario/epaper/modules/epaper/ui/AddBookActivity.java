/*
 * Lists books the user can add to their book desk, filtered by grade and service and loaded 30 at
 * a time through EpaperApi2.searchBookCase into a pull-to-refresh list. preCreate reads the launch
 * extras, findViews builds the screen and dialog views, initEvent wires listeners, init creates
 * the adapters and picks a starting grade from the current class, and loadData starts the first
 * service and book loads. The fields grade, serviceId, page and firstLoad are shared state read by
 * loadBooks. Every filter change or refresh resets page to firstPage, so the next result replaces
 * the list instead of extending it. Adding a book goes through addBookToBookcase, which marks the
 * book and reports RESULT_OK to the caller.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.BookAddAdapter;
import com.caldario.epaper.modules.epaper.adapter.ServiceDetailAdapter;
import com.caldario.epaper.modules.epaper.bean.BookCaseBean;
import com.caldario.epaper.modules.epaper.bean.ChooseGradeBean;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the grade, service and search bars, and as both header and
 * footer listener for the refresh view.
 */
public class AddBookActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener {

	public String TAG = "AddBookActivity";

	private View noDataView;
	private View noNetView;
	private TextView serviceNameText;
	private PullToRefreshView refreshView;
	private LinearLayout gradeChooseLayout;
	private LinearLayout serviceChooseLayout;
	private TextView gradeText;

	private ListView bookListView;

	private List<ServiceDetail> serviceDetails;
	private ServiceDetailAdapter dialogAdapter;
	private BookAddAdapter bookAdapter;

	private Handler handler = new Handler();
	private Clazz clazz;

	private TextView goToBookdeskButton, refreshBookdeskButton;
	LinearLayout searchLayout;

	/**
	 * Only pageIndex equal to firstPage clears the adapter and may show the empty view; any other
	 * page appends.
	 */
	private final int firstPage = 1;
	private int page = firstPage;
	private EApplication app;
	private TextView noWorkTipText, noWorkTip2Text;

	/**
	 * When jumpToService is true, loadData opens the mall at once with request code 2.
	 */
	private boolean fromBookShop = false, jumpToService = false;
	private Service service;

	/**
	 * Passed to BookAddAdapter when init creates it.
	 */
	private boolean showAddButton = true;

	private ConfirmDialog errorDialog = null;
	private boolean closeActivityFlag = false;
	/**
	 * Shares lastClickTime with the list item listener, so an add tap and a row tap within 1500 ms
	 * of each other count as one. Offline, no request is sent and only the error dialog appears.
	 */
	private BookAddAdapter.OnBookClickListener bookClickListener = new BookAddAdapter.OnBookClickListener() {
		@Override
		public void onBookClick(View v, EpaperInfo info) {
			if (System.currentTimeMillis() - lastClickTime > 1500) {
				lastClickTime = System.currentTimeMillis();
				if (NetworkUtils.isOnline()) {
					addBookToBookcase(info);
				} else {
					showErrorDialog();
				}
			}
		}
	};

	@Override
	protected void preCreate() {
		Intent intent = getIntent();
		fromBookShop = intent.getBooleanExtra("fromBookShop", false);
		jumpToService = intent.getBooleanExtra("jumpToService", false);
		service = (Service) intent.getSerializableExtra("service");
	}

	@Override
	protected int setView() {
		return R.layout.activity_add_book;
	}

	@Override
	protected void findViews() {
		bookListView = (ListView) findViewById(R.id.add_book_lv);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		noDataView = findViewById(R.id.no_data);
		noNetView = findViewById(R.id.ll_no_net);

		gradeText = (TextView) findViewById(R.id.tv_grade);
		refreshView = (PullToRefreshView) findViewById(R.id.add_book_refresh_view);

		gradeChooseLayout = (LinearLayout) findViewById(R.id.ll_grade_choose);
		serviceChooseLayout = (LinearLayout) findViewById(R.id.ll_service_choose);

		goToBookdeskButton = (TextView) findViewById(R.id.btn_go_to_bookdesk);
		noWorkTipText = (TextView) findViewById(R.id.tv_no_work_from_teacher_tip);
		noWorkTip2Text = (TextView) findViewById(R.id.tv_no_work_from_teacher_tip2);
		refreshBookdeskButton = (TextView) findViewById(R.id.btn_ref_bookdesk);
		// The header is added as not selectable, and both header and footer are attached here,
		// before init sets dialogAdapter.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_booklist, null);
		dialogListView = (ListView) dialogView
				.findViewById(R.id.dialog_booklist_list);
		footView = View.inflate(this, R.layout.list_foot_booklist, null);
		headView = View.inflate(this, R.layout.list_top_booklist, null);
		yesText = (TextView) headView.findViewById(R.id.yes_tv);
		dialogListView.addFooterView(footView);
		dialogListView.addHeaderView(headView, null, false);

		serviceNameText = (TextView) findViewById(R.id.tv_service_name);
	}

	@Override
	protected void initEvent() {
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		gradeChooseLayout.setOnClickListener(this);
		serviceChooseLayout.setOnClickListener(this);

		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Debounce example: a tap at t=1000 ms sets lastClickTime; a second at t=2000 ms
				// is ignored because 1000 is not over 1500; a third at t=2600 ms is accepted.
				if (System.currentTimeMillis() - lastClickTime > 1500) {
					lastClickTime = System.currentTimeMillis();
					EpaperInfo info = (EpaperInfo) bookAdapter
							.getItem(position);
					// A null item sends -1 as the server id instead of reading its server.
					EpaperNavigator.jumpToCatalog(
							R.string.go_back,
							AddBookActivity.this,
							(EpaperInfo) bookAdapter.getItem(position),
							1,
							1,
							(info == null ? -1 : info.getServer().getId()));
				}
			}
		});

		// The title button and the empty-state button open the same mall with request code 2,
		// whose result onActivityResult reads as the chosen service.
		setRightBtnListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				MeNavigator.jumpToMall(R.string.go_back, AddBookActivity.this, 2);
			}
		});

		goToBookdeskButton.setOnClickListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				MeNavigator.jumpToMall(R.string.go_back, AddBookActivity.this, 2);
			}
		});

		refreshBookdeskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads services without opening the dialog, then reloads the first page with
				// the current filters.
				if (NetworkUtils.isOnline()) {
					loadServers(false);
					page = firstPage;
					loadBooks(page);
				} else {
					toastInTop("当前网络不可用，请检查你的网络设置！");
				}
			}
		});
		searchLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		app = (EApplication) getApplication();
		// Starts with no books; loadBooks fills it later through clearBooks and addBooks.
		bookAdapter = new BookAddAdapter(this,
				2, null, showAddButton);
		bookListView.setAdapter(bookAdapter);
		setTitleText("全部");
		setRightBtnText("微商城", R.color.lib_light_gray22);

		dialogAdapter = new ServiceDetailAdapter(this, null);
		dialogListView.setAdapter(dialogAdapter);

		serviceDetails = new ArrayList<ServiceDetail>();
		bookAdapter.setOnBookClickListener(bookClickListener);

		clazz = app.getCurrentClazz();
		// Maps the class grade id to the filter. 1107, 1108 and 1109 keep their id and get the
		// seventh, eighth or ninth grade label. Any other id becomes 333333 with the 其他 label, for
		// example 1200 → "333333". No class means "0", all grades. These ids match initGradeList.
		if (clazz != null) {
			grade = clazz.getGradeId() + "";
			if (TextUtils.isEmpty(grade)) {
				grade = "0";
				gradeText.setText("全部年级");
			} else if (grade.equals("1107")) {
				gradeText.setText("七年级");
			} else if (grade.equals("1108")) {
				gradeText.setText("八年级");
			} else if (grade.equals("1109")) {
				gradeText.setText("九年级");
			} else if (!grade.equals("1108")
					&& !grade.equals("1107")
					&& !grade.equals("1109")) {
				grade = "333333";
				gradeText.setText("其他");
			}
		} else {
			grade = "0";
			gradeText.setText("全部年级");
		}
	}

	@Override
	protected void loadData() {
		// Either way the service list and the first book page still load below.
		if (jumpToService) {
			MeNavigator.jumpToMall(R.string.go_back, this, 2);
		} else {
			// The first-login flag is stored per user through the key suffix.
			CWSys.setSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN"
					+ UserPrefStore.getInstance().getUserKeySuffix(true), false);
		}

		loadServers(false);
		loadBooks(page);

	}

	/**
	 * Offline, this only shows a toast. isShowDialog is true only when the service bar is tapped
	 * before any services are loaded; the dialog then opens once the request succeeds.
	 */
	private void loadServers(final boolean isShowDialog) {
		if (!NetworkUtils.isOnline()) {
			toastInCenter("网络不可用，请连接网络后重试");
		} else {
			showCricleProgress();
			EpaperApi2.getServers(EApplication.brandId + "",
					new RequestCallback(this, getUserInfoBase().getUserId()
							+ "") {

						@Override
						public void success(Object result) {
							if (result != null) {
								// The list is refilled in place, so a dialog created earlier with
								// this same list sees the new entries.
								servers.clear();
								servers.addAll((List<EpaperInfo.Server>) result);
								// With more than one service, a synthetic entry with id 0 is put
								// first so "0" means all services. For example, 3 services give 4
								// rows, and row 0 reuses the first service's logo.
								if (servers.size() > 1) {
									EpaperInfo.Server server = new EpaperInfo.Server();
									server.setId(0);
									server.setName("全部服务");
									server.setLogo(servers.get(0).getLogo());
									servers.add(0, server);
								}
								hideCricleProgress();
								if (isShowDialog) {
									if (serverDialog == null) {
										serverDialog = new ChooseServiceDialog(
												AddBookActivity.this, servers,
												serverItemClickListener);
									}
									serverDialog.show();
								}
							}
						}

						@Override
						public void failed(Object result) {
							// Hides the spinner, then leaves error reporting to the base
							// RequestCallback.
							hideCricleProgress();
							super.failed(result);
						}

						@Override
						public void failed(int errorCode, Object error) {
							hideCricleProgress();
							super.failed(errorCode, error);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, reloads the first page before the per-request
		// handling below.
		if (resultCode == RESULT_OK) {
			page = firstPage;
			loadBooks(page);
		}

		// An OK result for request 1 stores the CLOSE_ADDBOOKACTIVITY flag from the returned data.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				EpaperInfo book = (EpaperInfo) data
						.getSerializableExtra("INTENT_FLAG_OBJ");
				closeActivityFlag = data
						.getBooleanExtra(
								"CLOSE_ADDBOOKACTIVITY",
								false);
			}
		} else if (requestCode == 2) {
			// The data null check guards the mall returning without a choice.
			if (resultCode == RESULT_OK && data != null) {
				service = (Service) data
						.getSerializableExtra("INTENT_FLAG_OBJ");
			}
		} else if (requestCode == 3
				&& resultCode == RESULT_OK) {
			// Request 3 is the search screen opened from onClick; its OK result is passed on to
			// this screen's caller.
			Log.d(TAG, "####搜索书籍而来########");
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!NetworkUtils.isOnline()) {
			CWToast.makeTextToast(this,
					getString(R.string.connect_disable),
					Toast.LENGTH_LONG).setToastType(0).show();
			// loadBooks is not called here, so the header animation has to be ended directly.
			view.onHeaderRefreshComplete();
		} else {
			// Resetting to firstPage makes the result replace the list.
			page = firstPage;
			loadBooks(page);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Offline, loadBooks only tells the user: the page is not taken, and the footer goes.
		if (NetworkUtils.isOnline()) {
			page++;
		} else {
			view.onFooterRefreshComplete();
		}
		loadBooks(page);
	}

	/**
	 * Sends the brand, the package id and the book's server id. On success the book is marked as
	 * on the desk and the adapter redraws its button. RESULT_OK tells the caller the desk changed.
	 * Both failure paths hide the spinner, show a toast and pass the error to ErrorHandler.
	 */
	public void addBookToBookcase(final EpaperInfo book) {
		showCricleProgress();
		EpaperApi.getInstance().addToBookcase(EApplication.brandId, book.getPackageId(),
				book.getServer().getId(),
				new RequestCallback(AddBookActivity.this, EApplication.getInstance().getUserInfo()
						.getUserId()
						+ "") {

					@Override
					public void failed(int errorCode, Object error) {
						CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 failed！");
						super.failed(errorCode, error);
						hideCricleProgress();
						toastInTop("添加失败，请稍后重试");
						ErrorHandler.handleError(AddBookActivity.this, error);
					}

					@Override
					public void failed(Object result) {
						hideCricleProgress();
						toastInTop("添加失败，请稍后重试");
						ErrorHandler.handleError(AddBookActivity.this, result);
					}

					@Override
					public void success(Object result) {
						book.isBookCase = 1;
						toastInTop("1本书已添加到书桌");
						setResult(RESULT_OK);
						bookAdapter.notifyDataSetChanged();// 修改按钮状态为已经添加到书桌
						hideCricleProgress();
					}
				});
	}

	/**
	 * A new dialog is built on every call and kept in errorDialog.
	 */
	public void showErrorDialog() {
		errorDialog = new ConfirmDialog(this, false, false).setMessage(
				getString(R.string.error_add_book), 16, 0xFF000000)
				.setPositiveButton("确定", null, true,
						getResources().getDrawable(
								R.drawable.dialog_floor_selector));
		errorDialog.show();
	}

	private ChooseServiceDialog serverDialog;

	private long lastClickTime;
	private ListView dialogListView;
	private TextView yesText;
	private View dialogView, footView, headView;
	private ChooseGradeDialog gradeDialog;
	/**
	 * Starts at "0", the same id as the synthetic all-services entry, so the first load covers all
	 * services.
	 */
	private String serviceId = "0";
	private List<EpaperInfo.Server> servers = new ArrayList<EpaperInfo.Server>();
	/**
	 * Empty until the grade bar is first tapped; initGradeList then fills it.
	 */
	private List<ChooseGradeBean> grades = new ArrayList<ChooseGradeBean>();
	/**
	 * Applies the picked grade and its title, then reloads from the first page before closing the
	 * dialog.
	 */
	private AdapterView.OnItemClickListener gradeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChooseGradeBean gradeBean = grades.get(position);
			grade = gradeBean.grade;
			gradeText.setText(gradeBean.title);
			page = firstPage;
			loadBooks(page);
			if (gradeDialog != null && gradeDialog.isShowing()) {
				gradeDialog.dismiss();
			}
		}
	};
	/**
	 * Starts at "0", the all-grades id; init overwrites it from the current class.
	 */
	private String grade = "0";
	/**
	 * position indexes servers directly, including the synthetic entry at 0 when it was added.
	 */
	private AdapterView.OnItemClickListener serverItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			serviceId = ("" + servers.get(position).getId());
			serviceNameText.setText(servers.get(position).getName());
			page = firstPage;
			loadBooks(page);
			if (serverDialog != null) {
				serverDialog.dismiss();
			}
		}
	};
	/**
	 * Until an online book request starts, going offline swaps in the no-network view. After that,
	 * only a toast appears and the loaded list stays visible.
	 */
	private boolean firstLoad = true;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_grade_choose) {
			// The grade list and its dialog are built once and reused on later taps.
			if (grades.size() < 1) {
				initGradeList();
			}
			if (gradeDialog == null) {
				gradeDialog = new ChooseGradeDialog(this, grades,
						gradeItemClickListener);
			}
			gradeDialog.show();
		} else if (id == R.id.ll_service_choose) {
			// With no services loaded yet, the dialog opens only after loadServers succeeds.
			if (servers.size() < 1) {
				loadServers(true);
			} else {
				if (serverDialog == null) {
					serverDialog = new ChooseServiceDialog(this, servers,
							serverItemClickListener);
				}
				serverDialog.show();
			}
		} else if (id == R.id.ll_search) {
			EpaperNavigator.jumpToSearchBook(R.string.go_back, this,
					3);
		}

	}

	/**
	 * Always searches with an empty keyword and 30 items per page, using the current grade and
	 * serviceId. Both outcomes end the header and footer animations. An empty first page shows the
	 * empty view. A later empty page, say page 3, appends nothing and keeps the list. Any failure
	 * replaces the list with the no-network view.
	 */
	private void loadBooks(final int pageIndex) {
		if (!NetworkUtils.isOnline()) {
			if (firstLoad) {
				showNoNetView();
			} else {
				toastInTop("网络不可用，请连接网络后重试!");
			}
		} else {
			firstLoad = false;
			EpaperApi2.searchBookCase(EApplication.brandId + "", grade, serviceId,
					"", pageIndex, 30,
					new com.caldario.mobilelib.listener.RequestCallback() {

						@Override
						public void success(Object result) {
							hideCricleProgress();
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							if (result != null) {
								BookCaseBean bookcaseBean = (BookCaseBean) result;
								if (pageIndex == firstPage) {
									bookAdapter.clearBooks();// 清空数据
								}
								if (bookcaseBean.product.size() < 1
										&& pageIndex == firstPage) {
									showEmptyView();
								} else {
									bookAdapter.addBooks(bookcaseBean.product);
									showListView();
								}

							}
						}

						@Override
						public void failed(int errorCode, Object error) {
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							hideCricleProgress();
							showNoNetView();
						}

						@Override
						public void failed(Object result) {
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							hideCricleProgress();
							showNoNetView();
						}
					});
		}
	}

	/**
	 * Each of the three show methods leaves exactly one of the no-data, list and no-network views
	 * visible.
	 */
	private void showEmptyView() {
		noDataView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
	}

	private void showListView() {
		noDataView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		noNetView.setVisibility(View.GONE);
	}

	private void showNoNetView() {
		noDataView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		noNetView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each entry holds a title, a short label and the grade id sent to searchBookCase; "0" means
	 * all grades.
	 */
	private void initGradeList() {
		grades.add(new ChooseGradeBean("全部年级", "全", "0"));
		grades.add(new ChooseGradeBean("七年级", "7", "1107"));
		grades.add(new ChooseGradeBean("八年级", "8", "1108"));
		grades.add(new ChooseGradeBean("九年级", "9", "1109"));
		grades.add(new ChooseGradeBean("其他", "其", "333333"));
	}
}
