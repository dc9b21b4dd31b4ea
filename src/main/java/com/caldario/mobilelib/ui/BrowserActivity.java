/*
 * Fills BaseActivity's steps for a WebView screen. preCreate reads the address and title from the
 * intent, initEvent wires the clients that drive the progress bar and the title, init configures
 * the settings, and loadData starts loading. The title bar's back button and the system back key
 * both reach onBackPressed, which walks the WebView's history first. onDestroy stops and destroys
 * the WebView before the base class cleans up.
 */
package com.caldario.mobilelib.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldario.epaper.R;
import com.caldario.mobilelib.callback.BackListener;

/**
 * A web page inside the app. The intent gives the address (EXTRA_URL) and the title
 * (EXTRA_TITLE; without it the page's own title is shown). Links open in the same view, and back
 * goes back through the visited pages before it leaves.
 */
public class BrowserActivity extends BaseActivity {

    /** Extra: the address of the page. */
    public static final String EXTRA_URL = "INTENT_FLAG_URL";
    /** Extra: the title over the page. */
    public static final String EXTRA_TITLE = "INTENT_FLAG_TITLE";

    protected WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String title;

    @Override
    protected void preCreate() {
        super.preCreate();
        // Read before any view exists; either one is null when its extra is missing.
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected int setView() {
        return R.layout.mobilelib_activity_browser;
    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(R.id.mobilelib_browser_webview);
        progressBar = (ProgressBar) findViewById(R.id.mobilelib_browser_progress);
    }

    @Override
    protected void initEvent() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // http and https links are loaded in this same WebView; any other scheme returns
                // false, so the WebView goes on loading it in place.
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    view.loadUrl(target);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String target, Bitmap favicon) {
                // Each new page resets the bar to 0 and shows it; onProgressChanged advances it
                // and onPageFinished hides it.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String target) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title is used only when the intent gave none, so navigation never
                // overwrites a fixed title.
                if (TextUtils.isEmpty(title)) {
                    setTitleText(pageTitle);
                }
            }
        });
        setGoBackListener(new BackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for pages that need them; a wide viewport with
        // overview mode scales a page laid out for a wider screen to the view's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    /**
     * Loads the page of the intent.
     */
    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back goes one page back; the screen closes only from the
        // first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped and the WebView destroyed before super.onDestroy, so it releases
            // its resources while the screen still exists.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
