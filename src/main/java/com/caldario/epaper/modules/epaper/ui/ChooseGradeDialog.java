/*
 * Shows a bottom-anchored dialog listing grade choices. The constructor only stores the context,
 * list and item listener; onCreate then inflates the layout, sizes it to the full screen width and
 * 65% of the screen height, and binds the list through a GradeAdapter. Item taps go straight to
 * the caller's listener, so the dialog's own code does not close it on a pick; only the close
 * button dismisses it.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.GradeAdapter;
import com.caldario.epaper.modules.epaper.bean.ChooseGradeBean;
import com.caldario.epaper.widget.NoScrollListView;

import java.util.List;

public class ChooseGradeDialog extends Dialog
{
	private Context context;
	private List<ChooseGradeBean> grades;
	private AdapterView.OnItemClickListener listener;

	public ChooseGradeDialog(Context context, List<ChooseGradeBean> grades, AdapterView.OnItemClickListener listener)
	{
		// R.style.dialog supplies the window theme; the content view is attached later in
		// onCreate, so the list and close button exist only once the dialog has been created.
		super(context, R.style.dialog);
		this.context = context;
		this.grades = grades;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupContent();
	}

	/**
	 * Width in pixels of the default display of the stored context, so the dialog spans the whole
	 * screen width.
	 */
	public int getScreenWidth()
	{
		// 屏幕宽度
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	public int getScreenHeight()
	{
		// 屏幕高度
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
	}

	private void setupContent()
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose_grade, null);
		getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER;
		// Example: on a 1920-pixel-tall screen the content is 1248 pixels tall (1920 × 0.65
		// truncated by the int cast), kept at the bottom by the gravity set just before.
		addContentView(view, new LinearLayout.LayoutParams(getScreenWidth(),
				(int) (getScreenHeight() * 0.65)));

		// findViewById finds the list only because addContentView above has already attached the
		// inflated layout.
		NoScrollListView listView = (NoScrollListView) findViewById(R.id.lv_choose_grade);
		listView.setAdapter(new GradeAdapter(grades));
		listView.setOnItemClickListener(listener);

		findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});
	}
}
