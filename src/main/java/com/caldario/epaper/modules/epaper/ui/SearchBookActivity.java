/*
 * Lets the user search books by keyword and add results to their shelf. Hot words for the current
 * school are fetched on load and shown as a tappable list. Pressing Enter, pulling the list or
 * tapping a hot word runs search(), which requests pages of 30 and fills searchResults through
 * showResults(). The four panels (hot words, result list, loading, empty) are switched by the
 * show* methods so that one of them is visible at a time. A Handler loop animates three dots while
 * the first page loads, and pageIndex and searching are shared by every search path.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.HotWordAdapter;
import com.caldario.epaper.modules.epaper.adapter.SearchBookAdapter;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.SearchBookKeyNameBean;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.BaseCallback;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchBookActivity	extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener
{
	/** EditText keywordEdit */
	private EditText keywordEdit;
	/** PullToRefreshView refreshView */
	PullToRefreshView refreshView;
	/** ImageView clearKeywordsButton */
	ImageView clearKeywordsButton;
	/** RelativeLayout searchingLayout */
	private RelativeLayout searchingLayout;
	/** RelativeLayout emptyLayout */
	private RelativeLayout emptyLayout;
	/** LinearLayout hotWordLayout */
	private LinearLayout hotWordLayout;
	/** List<SearchBookKeyNameBean> hotWords */
	private List<SearchBookKeyNameBean> hotWords = new ArrayList<SearchBookKeyNameBean>();
	/** ListView resultListView */
	private ListView resultListView;
	/** private ListView hotWordListView */
	private ListView hotWordListView;
	/** List<EpaperInfo> searchResults */
	List<EpaperInfo> searchResults = new ArrayList<EpaperInfo>();
	/** HotWordAdapter hotWordAdapter */
	private HotWordAdapter hotWordAdapter;
	/** SearchBookAdapter resultAdapter */
	SearchBookAdapter resultAdapter;
	/** ImageView searchingImage */
	ImageView searchingImage;
	/** ImageView dot1 */
	ImageView dot1;
	/** ImageView dot2 */
	ImageView dot2;
	/** ImageView dot3 */
	ImageView dot3;
	/** int pageIndex */
	private int pageIndex = 1;
	/** ConfirmDialog dialog */
	private ConfirmDialog dialog = null;
	/** boolean searching */
	private boolean searching = false;
	
	@Override
	protected int setView()
	{
		return R.layout.activity_searchbook;
	}
	
	@Override
	protected void findViews()
	{
		refreshView = (PullToRefreshView) findViewById(R.id.plv_searchbook);
		resultListView = (ListView) findViewById(R.id.lv_searchbook);
		searchingLayout = (RelativeLayout) findViewById(R.id.rel_searching);
		emptyLayout = (RelativeLayout) findViewById(R.id.rel_search_empty);
		searchingImage = (ImageView)findViewById(R.id.iv_searching_book);

		keywordEdit = (EditText) findViewById(R.id.edt_searching_book_str);
		// Single-line mode means the Enter key does not insert a line break, so dispatchKeyEvent
		// can use it as the search trigger.
		keywordEdit.setSingleLine();
		hotWordLayout = (LinearLayout) findViewById(R.id.ll_hot_word);
		hotWordListView = (ListView) findViewById(R.id.lv_hot_word);

		dot1 = (ImageView) findViewById(R.id.iv_search_dot1);
		dot2 = (ImageView) findViewById(R.id.iv_search_dot2);
		dot3 = (ImageView) findViewById(R.id.iv_search_dot3);
		clearKeywordsButton = (ImageView) findViewById(R.id.iv_clear_keywords);
	}
	
	@Override
	protected void initEvent()
	{
		// Both pull directions go through search(): a header pull restarts at page 1 and a footer
		// pull asks for the next page.
		refreshView.setOnHeaderRefreshListener(this);
		clearKeywordsButton.setOnClickListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// One listener serves both lists; onItemClick tells them apart by the parent's view id.
		resultListView.setOnItemClickListener(this);
		hotWordListView.setOnItemClickListener(this);
		setRightBtnListener(new OnRepeatClickListener()
		{
			@Override
			public void avertRepeatOnClick(View v)
			{
				MeNavigator.jumpToMall(R.string.go_back, SearchBookActivity.this, 2);
			}
		});
		// Entry transition; finish() plays the matching slide_down on exit.
		overridePendingTransition(R.anim.slide_up, R.anim.quite);
	}
	
	@Override
	protected void init()
	{
		setTitleBarDividerGone();
		setTitleBarBg(R.color.white);
		setBackImg(R.drawable.down_normal);
		setTitleText("搜索");
		setTitleTextColor(R.color.black);
		setRightBtnText("微商城", R.color.lib_light_gray22);

		// The adapter wraps searchResults itself, so later code only changes that list and calls
		// notifyDataSetChanged.
		if (resultAdapter == null)
			resultAdapter = new SearchBookAdapter(this, searchResults, this,new SearchBookAdapter.BookCaseListener()
			{
				@Override
				public void onAddClick(View v, EpaperInfo info)
				{
					// Adding needs the network; when offline, a dialog is shown and the server is
					// not called.
					if (NetworkUtils.isOnline())
					{
						showCricleProgress();
						addBookToShelf(info);
					}
					else
						showErrorDialog();
				}
			});
		// Needs findViews to have run first, since resultListView is set there.
		resultListView.setAdapter(resultAdapter);
	}
	
	@Override
	protected void loadData()
	{
		// The adapter wraps hotWords, which loadHotWords fills in place.
		hotWordAdapter = new HotWordAdapter(hotWords);
		hotWordListView.setAdapter(hotWordAdapter);
		
			loadHotWords();
	}

	private void loadHotWords()
	{
		// If the app-wide school detail is null, getSchoolId throws, the empty catch below drops
		// the request, and no hot words load.
		SchoolDetail schoolDetail = EApplication.getInstance().getSchoolDetail();
		try
		{
			int schoolId = schoolDetail.getSchoolId();
			EpaperApi2.getSearchKeyNames(EApplication.CLIENT_ID + "",
					schoolId + "", new BaseCallback()
					{
						@Override
						public void success(Object result)
						{
							// The list is cleared before the null check, so a null or empty reply
							// still drops earlier hot words.
							hotWords.clear();
							super.success(result);
							if (result != null)
							{
								// The reply is cast to a list without a check; an empty list
								// switches no panel.
								List<SearchBookKeyNameBean> hotWordsMore = (List<SearchBookKeyNameBean>) result;
								if (hotWordsMore.size() > 0)
								{
									hotWords.addAll(hotWordsMore);
									showHotWords();
									hotWordAdapter.notifyDataSetChanged();
								}
							}
							else
							{
								// A null reply falls back to the result panel, as do both failure
								// paths.
								showFooterEmpty();
							}
						}

						// 失败后的执行方法
						public void failed(int code, Object error)
						{
							showFooterEmpty();
						};

						public void failed(Object error)
						{
							showFooterEmpty();
						}
					});
		}
		catch(Exception e)
		{}

	}
	
	public void addBookToShelf(final EpaperInfo epaper)
	{
		showCricleProgress();
		// The user id handed to RequestCallback is read from the stored user info at call time.
		EpaperApi.getInstance().addToBookCase(EApplication.CLIENT_ID, epaper.getPackageId(), epaper.getServer().getId(), 
		new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "")
		{
			@Override
			public void failed(int code, Object error)
			{
				super.failed(code, error);
				hideCricleProgress();
				ErrorHandler.handleError(SearchBookActivity.this, error);
			}

			@Override
			public void failed(Object error)
			{
				hideCricleProgress();
				ErrorHandler.handleError(SearchBookActivity.this, error);
			}
			
			@Override
			public void success(Object result)
			{
				// Marks the passed book as shelved and redraws the list; setResult(RESULT_OK)
				// tells the caller that the shelf changed.
				epaper.isBookCase = 1;
				hideCricleProgress();
				resultAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
				toastInTop("1本书已添加到书桌");
			}
		});
	}

	private void search()
	{
		// Every early exit resets searching and closes both refresh indicators; otherwise a pull
		// would keep spinning and Enter would stay blocked.
		if (!NetworkUtils.isOnline())
		{
			showToastError("网络不可用，请连接网络后重试");
			searching = false;
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
			return;
		}
		final String keyword = keywordEdit.getText().toString().trim();
		// The keyword is trimmed first, so a keyword of only spaces counts as blank: the result
		// panel is shown and no request is sent.
		if (TextUtils.isEmpty(keyword))
		{
			searching = false;
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
			showFooterEmpty();
			return;
		}
		// Only the first page swaps in the loading panel; later pages load under the visible list.
		if (pageIndex == 1)
		{
			showLoading();
		}
		// The page size of 30 must match the threshold in showResults, which uses it to decide
		// whether more pages exist.
		EpaperApi2.searchEpapers(EApplication.CLIENT_ID, null, pageIndex, 30, keyword,new BaseCallback()
		{
			@Override
			public void failed(int code, Object error)
			{
				refreshView.finishHeaderRefresh();
				refreshView.finishFooterRefresh();
				searching = false;
				// A later page that fails keeps the results loaded so far.
				if (pageIndex == 1)
				{
					showEmptyState();
				}
			}

			@Override
			public void failed(Object error)
			{
				refreshView.finishHeaderRefresh();
				refreshView.finishFooterRefresh();
				searching = false;
				// A later page that fails keeps the results loaded so far.
				if (pageIndex == 1)
				{
					showEmptyState();
				}
			}

			@Override
			public void success(Object result)
			{
				searching = false;
				refreshView.finishHeaderRefresh();
				refreshView.finishFooterRefresh();

				// The reply is taken to be a BasePaging, whose product list is the page of books.
				BasePaging paging = (BasePaging) result;
				List<EpaperInfo> books = paging.getProduct();
				if (books != null && books.size() > 0)
				{
					// The adapter receives the keyword only when there are results to show.
					resultAdapter.setKeyword(keyword);
					showResults(books);
				}
				else
				{
					// An empty later page leaves pageIndex unchanged and marks the end of the
					// results in the footer.
					if (pageIndex == 1)
					{
						showEmptyState();
					}
					else
					{
						showFooterEmpty();
						refreshView.getFooterTextView().setText("没有更多的搜索结果");
					}
				}
			}
		});
	}

	private void showResults(List<EpaperInfo> books)
	{
		// Switches to the result panel and stops the dots before filling the list.
		showFooterEmpty();
		if(pageIndex==1)
		{
			searchResults.clear();
			searchResults.addAll(books);
		}
		else
		{
			searchResults.addAll(books);
		}
		// Example: page 1 returns 30 books, so the footer keeps the pull prompt and pageIndex
		// becomes 2; page 2 returns 12, so the footer says there are no more and pageIndex becomes
		// 3.
		if (books.size() < 30)
		{
			refreshView.getFooterTextView().setText("没有更多的搜索结果");
		}
		else
		{
			refreshView.getFooterTextView().setText(R.string.pull_to_refresh_footer_pull_label);
		}
		resultAdapter.notifyDataSetChanged();
		// Advanced only after a non-empty page, so the next footer pull asks for the following
		// page.
		pageIndex++;
	}

	public void showErrorDialog()
	{
		// Stored in the dialog field; this is shown when a book add is attempted offline.
		dialog = new ConfirmDialog(this, false, false)
		.setMessage(getString(R.string.error_add_book), 16, Color.BLACK)
		.setPositiveButton("确定", null, true,getResources().getDrawable(R.mipmap.dialog_floor_selector));
		dialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter key-down hides the keyboard and starts a fresh search from page 1. The event is
		// consumed even when a search is already running; other keys and Enter key-up go to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive())
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			// searching blocks a second Enter until search() clears it on any outcome; pulls and
			// hot-word taps neither check nor set it.
			if (!searching)
			{
				searching = true;
				pageIndex = 1;
				search();
			}
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	private void showLoading()
	{
		hotWordLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.VISIBLE);
		startDotAnimation();
	}
	
	/**
	 * Messages 1 to 3 reveal the dots one by one, and message 4 restarts the cycle, which hides
	 * them again. The loop therefore runs until stopDotAnimation removes the pending messages.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				dot1.setVisibility(View.VISIBLE);
				break;

			case 2:
				dot2.setVisibility(View.VISIBLE);
				break;

			case 3:
				dot3.setVisibility(View.VISIBLE);
				break;

			case 4:
				startDotAnimation();
				break;
			}
		};
	};
	
	private void startDotAnimation()
	{
		// Hiding all dots first makes each cycle start empty.
		dot1.setVisibility(View.GONE);
		dot2.setVisibility(View.GONE);
		dot3.setVisibility(View.GONE);
		// Clearing pending messages means a repeated call restarts the cycle instead of queuing a
		// second one; the dots appear at 500, 1000 and 1500 ms and the cycle restarts at 2000.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.sendEmptyMessageDelayed(1, 500);
		handler.sendEmptyMessageDelayed(2, 1000);
		handler.sendEmptyMessageDelayed(3, 1500);
		handler.sendEmptyMessageDelayed(4, 2000);
	}

	/**
	 * Called only after hot words arrive; it also makes the list view itself visible.
	 */
	public void showHotWords()
	{
		hotWordLayout.setVisibility(View.VISIBLE);
		hotWordListView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the result list panel; it is called for results, for null hot-word replies and for
	 * failures.
	 */
	public void showFooterEmpty()
	{
		hotWordLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.GONE);
		stopDotAnimation();
	}

	/**
	 * Shows the no-results panel, used when the first page fails or comes back empty.
	 */
	public void showEmptyState()
	{
		hotWordLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		searchingLayout.setVisibility(View.GONE);
		stopDotAnimation();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes pending dot messages so the Handler stops touching views after the activity is
		// gone.
		stopDotAnimation();
	}

	private void stopDotAnimation()
	{
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Restarts from page 1; on success showResults replaces the list instead of appending.
		pageIndex = 1;
		search();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Requests pageIndex as the last non-empty page left it.
		search();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		int viewId = parent.getId();
		if (viewId == R.id.lv_searchbook)
		{
			EpaperInfo product = resultAdapter.getItem(position);
			// When no product exists at the position, -1 is passed in place of the server id.
			EpaperNavigator.jumpToBookDetail(R.string.go_back,
					this,
					product,
					4,
					1,
					null == product ? -1 : product.getServer().getId());
		}
		else if (viewId == R.id.lv_hot_word)
		{
			// Fills the edit box with the tapped hot word and searches for it.
			String keyWord = hotWords.get(position).keyName;
			keywordEdit.setText(keyWord);
			search();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
				if (resultCode == RESULT_OK)
				{
					// A returned book updates the shelved flag of the first result whose productId
					// and packageId both match; the loop then stops.
					EpaperInfo epaper = (EpaperInfo) data.getSerializableExtra("INTENT_FLAG_OBJ");
					for(int index = 0 ; index < searchResults.size() ;index++)
					{
						if(epaper.productId.equals(searchResults.get(index).productId) && epaper.getPackageId().equals(searchResults.get(index).getPackageId()))
						{
								searchResults.get(index).isBookCase = epaper.isBookCase;
								resultAdapter.notifyDataSetChanged();
								break;
						}
					}
					// If the detail screen asked to close, this activity forwards the same book
					// and flag to its own caller and finishes too.
					boolean closeAddBook =data.getBooleanExtra("CLOSE_ADDBOOKACTIVITY", false);
					if(closeAddBook)
					{
						Intent resultIntent = new Intent();
						resultIntent.putExtra("INTENT_FLAG_OBJ", epaper);
						resultIntent.putExtra("CLOSE_ADDBOOKACTIVITY", closeAddBook);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Clears only the text; the results and panels stay as they are.
		if(v.getId() == R.id.iv_clear_keywords)
			keywordEdit.setText("");
	}
	@Override
	public void finish()
	{
		// The exit animation must follow super.finish() to replace the default transition.
		super.finish();
		overridePendingTransition(R.anim.slide_down, R.anim.quite);
	}
}
