/*
 * Builds a screen's header bar by inflating a fixed layout into this RelativeLayout and caching
 * its child views, then offers setters for their text, images, visibility and click handlers. The
 * right side holds a text button and an image button shown one at a time: setting one hides the
 * other. The spinner beside the title works with a saved title: showMiddleProgressBar may replace
 * the title text, and hideMiddleProgressBar puts the saved title back.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * The bar at the top of a screen: a back button (icon and optional label) on the left, the title
 * in the middle with an optional spinner beside it, and an optional text or icon button on the
 * right, over a thin divider.
 */
public class TitleBar extends RelativeLayout {

    private View backLayout;
    private ImageView backImage;
    private TextView backText;
    private TextView titleText;
    private ProgressBar middleProgressBar;
    private TextView rightText;
    private ImageView rightImage;
    private View divider;
    private CharSequence titleBeforeProgress;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true adds the layout's views as children of this bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.mobilelib_title_bar, this, true);
        // A background from the XML attributes is already applied by the super constructor, and
        // only then is the default colour skipped.
        if (getBackground() == null) {
            setBackgroundResource(R.color.mobilelib_title_bar_bg);
        }
        backLayout = findViewById(R.id.mobilelib_title_back);
        backImage = (ImageView) findViewById(R.id.mobilelib_title_back_img);
        backText = (TextView) findViewById(R.id.mobilelib_title_back_text);
        titleText = (TextView) findViewById(R.id.mobilelib_title_text);
        middleProgressBar = (ProgressBar) findViewById(R.id.mobilelib_title_progress);
        rightText = (TextView) findViewById(R.id.mobilelib_title_right_text);
        rightImage = (ImageView) findViewById(R.id.mobilelib_title_right_img);
        divider = findViewById(R.id.mobilelib_title_divider);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public String getTitle() {
        // Returns the shown text, which is the spinner text rather than the title while
        // showMiddleProgressBar has replaced it.
        return titleText.getText().toString();
    }

    /**
     * What the back button does (an OnRepeatClickListener keeps it from running twice).
     */
    public void setBackListener(OnClickListener listener) {
        // The listener is set on the whole back area, so icon and label both react.
        backLayout.setOnClickListener(listener);
    }

    public void setBackText(String text) {
        backText.setText(text);
    }

    public void setBackImg(int drawableRes) {
        backImage.setImageResource(drawableRes);
    }

    public void hideBackBar() {
        backLayout.setVisibility(View.GONE);
    }

    /**
     * Same as hideBackBar.
     */
    public void hideBackButton() {
        hideBackBar();
    }

    public void setRightBtnText(String text) {
        // Hiding the image first leaves the text as the only right button.
        rightImage.setVisibility(View.GONE);
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightBtnTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightBtnListener(OnClickListener listener) {
        // Only the text button gets this listener; the image button has its own setter.
        rightText.setOnClickListener(listener);
    }

    public void setImgRightBtn(int drawableRes) {
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(drawableRes);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setImgRightBtnListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    /**
     * Shows the spinner and, when text is not null, puts it in place of the title until
     * hideMiddleProgressBar.
     */
    public void showMiddleProgressBar(String text) {
        // The title is saved only while the spinner is hidden, so a second call cannot overwrite
        // the original; example: title "A", show("Loading"), show("Saving"), then hide gives "A"
        // back.
        if (middleProgressBar.getVisibility() != View.VISIBLE) {
            titleBeforeProgress = titleText.getText();
        }
        if (text != null) {
            titleText.setText(text);
        }
        middleProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideMiddleProgressBar() {
        // Does nothing when the spinner is already hidden, so an extra call cannot restore an
        // outdated title.
        if (middleProgressBar.getVisibility() == View.VISIBLE) {
            middleProgressBar.setVisibility(View.GONE);
            if (titleBeforeProgress != null) {
                titleText.setText(titleBeforeProgress);
                titleBeforeProgress = null;
            }
        }
    }

    public void setDividerGone() {
        divider.setVisibility(View.GONE);
    }
}
