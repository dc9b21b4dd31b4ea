/*
 * Fixes one build order for screens whose pages are made in code. onCreate calls preCreate, which
 * may forbid the title bar, then setView, then either shows the page alone or stacks it under a
 * TitleBar, and only then runs findViews, initEvent, init and loadData. That order lets subclasses
 * read intent extras first, find views once the content view exists, wire listeners before filling
 * views, and load data last. Subclasses supply the page and these four steps.
 */
package com.caldario.mobilepay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.widget.TitleBar;

/**
 * Base of the payment screens, whose pages are built in code. onCreate runs preCreate(), shows
 * the page (setView()) under a title bar unless preCreate forbade it, then findViews(),
 * initEvent(), init(), loadData(). The title bar's back button finishes the screen.
 */
public abstract class MPBaseActivity extends Activity {

    /** The title bar, or null when it is forbidden. */
    protected TitleBar titleBar;
    /**
     * False by default, so every screen gets the title bar unless its preCreate turns it off.
     */
    private boolean forbiddenTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preCreate();
        View page = setView();
        if (forbiddenTitleBar) {
            setContentView(page);
        } else {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            titleBar = new TitleBar(this);
            // Back goes through onBackPressed, so subclasses that override it also cover this
            // button.
            titleBar.setBackListener(new OnRepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    onBackPressed();
                }
            });
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.mobilelib_title_bar_height)));
            // Zero height with weight 1 makes the page fill whatever the fixed-height title bar
            // leaves.
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        }
        // These steps need the content view, so they must stay after setContentView.
        findViews();
        initEvent();
        init();
        loadData();
    }

    /**
     * First step of onCreate, before the page exists.
     */
    protected void preCreate() {
    }

    /**
     * Whether the screen goes without the title bar; set it in preCreate.
     */
    protected void setForbiddenTitleBar(boolean forbiddenTitleBar) {
        this.forbiddenTitleBar = forbiddenTitleBar;
    }

    /**
     * The page.
     */
    protected abstract View setView();

    protected abstract void findViews();

    protected abstract void initEvent();

    protected abstract void init();

    protected abstract void loadData();
}
