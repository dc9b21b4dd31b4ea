/*
 * A bottom bar with two mutually exclusive buttons for marking whether a question is mastered,
 * plus a row of analysis buttons. init inflates the layout into this view and sends each button's
 * clicks to onClick. For the two mastery buttons, onClick records the choice in graspState,
 * restyles both buttons and their icons for the chosen side, shows or hides the analysis bar, and
 * notifies the registered listener.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldario.epaper.R;

public class GraspStateBar extends LinearLayout implements android.view.View.OnClickListener {

	public interface OnGraspStateChangeListener {
		void onGraspStateChanged(int state);// 1：未掌握2：掌握
	}

	private Button noGraspButton;
	private Button graspButton;
	private View analysisBar;
	private View videoAnalysisButton;
	private View textAnalysisButton;
	private View moreWayAnalysisButton;
	/**
	 * Optional; onClick checks it for null, so clicks work before a listener is set.
	 */
	private OnGraspStateChangeListener stateChangeListener;
	/**
	 * 0 until either mastery button is clicked; onClick then sets 1 or 2, the same value it passes
	 * to the listener.
	 */
	private int graspState = 0;
	public GraspStateBar(Context context) {
		super(context);
		init();
	}
	public GraspStateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GraspStateBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		// Inflating with this view as root attaches the layout's children to the bar, which lets
		// the findViewById calls below resolve them.
		LayoutInflater.from(getContext()).inflate(R.layout.video_btn_bottom,
				this);
		noGraspButton = (Button) findViewById(R.id.video_no_grasp_btn);
		graspButton = (Button) findViewById(R.id.video_grasp_btn);
		analysisBar = findViewById(R.id.handle_analysis_bar);
		noGraspButton.setOnClickListener(this);
		graspButton.setOnClickListener(this);
		textAnalysisButton = findViewById(R.id.btn_text_analysis);
		videoAnalysisButton = findViewById(R.id.btn_video_analysis);
		moreWayAnalysisButton = findViewById(R.id.btn_more_way_analysis);
		textAnalysisButton.setOnClickListener(this);
		videoAnalysisButton.setOnClickListener(this);
		moreWayAnalysisButton.setOnClickListener(this);
	}
	public void setQuestionsObject(Object questionsObject) {

	}

	public void setOnGraspStateChangeListener(OnGraspStateChangeListener listener) {
		stateChangeListener = listener;
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.video_no_grasp_btn == viewId) {
			// Choosing state 1 reveals the analysis bar; here the listener fires before the
			// buttons are restyled, while for state 2 it fires after.
			graspState = 1;
			analysisBar.setVisibility(View.VISIBLE);
			if(stateChangeListener!=null){
				stateChangeListener.onGraspStateChanged(1);
			}
			noGraspButton.setBackgroundResource(R.mipmap.btn_bg_red_radius20dp);
			noGraspButton.setTextColor(getResources().getColor(R.color.white));
			setButtonIcon(noGraspButton, R.drawable.video_nohappy1);
			graspButton.setBackgroundResource(R.mipmap.btn_bg_trans_green_border20dp);
			graspButton.setTextColor(getResources().getColor(R.color.green));
			setButtonIcon(graspButton, R.drawable.video_happy);
		} else if (R.id.video_grasp_btn == viewId) {
			graspState = 2;
			// GONE also removes the analysis bar's space from the layout.
			analysisBar.setVisibility(View.GONE);
			noGraspButton.setBackgroundResource(R.mipmap.btn_bg_withe_red_border20dp);
			noGraspButton.setTextColor(getResources().getColor(R.color.red));
			setButtonIcon(noGraspButton, R.drawable.video_nohappy);
			graspButton.setBackgroundResource(R.mipmap.btn_bg_green_radius20dp);
			graspButton.setTextColor(getResources().getColor(R.color.white));
			setButtonIcon(graspButton, R.drawable.video_happy1);
			if(stateChangeListener!=null){
				stateChangeListener.onGraspStateChanged(2);
			}
		} else if (R.id.btn_text_analysis == viewId) {

		} else if (R.id.btn_video_analysis == viewId) {

		} else if (R.id.btn_more_way_analysis == viewId) {

		}
	}
	public int getGraspState() {
		return graspState;
	}
	private void setButtonIcon(Button view, int resId) {
		Drawable icon = getResources().getDrawable(resId);
		// setCompoundDrawables draws a drawable at the bounds it already has, so they are set to
		// its minimum size; the icon goes on the left and the other sides are cleared.
		icon.setBounds(0, 0,
			icon.getMinimumWidth(),
			icon.getMinimumHeight());
		view.setCompoundDrawables(icon, null, null, null);
	}
}
