/*
 * Shows a bottom-anchored dialog listing server choices, built the same way as the grade dialog
 * except that its height wraps its content instead of taking a fixed share of the screen. The
 * constructor only stores the inputs; onCreate inflates the layout, binds a ServiceChooseAdapter
 * to the list and passes item taps to the caller's listener, while the close button is the
 * dialog's own way to dismiss.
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
import com.caldario.epaper.modules.epaper.adapter.ServiceChooseAdapter;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.widget.NoScrollListView;

import java.util.List;

public class ChooseServiceDialog extends Dialog
{
	private Context context;
	private List<EpaperInfo.Server> servers;
	private AdapterView.OnItemClickListener listener;

	public ChooseServiceDialog(Context context, List<EpaperInfo.Server> servers, AdapterView.OnItemClickListener listener)
	{
		super(context, R.style.dialog);
		this.context = context;
		this.servers = servers;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupView();
	}

	public int getScreenWidth()
	{
		// 屏幕宽度
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	private void setupView()
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose_service, null);
		getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER;
		// WRAP_CONTENT lets the dialog grow with the number of servers, while the width is forced
		// to the full display width.
		addContentView(view, new LinearLayout.LayoutParams(
				getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

		// The lookup works only after addContentView, and the cast needs lv_choose_service in the
		// layout to be a NoScrollListView.
		NoScrollListView listView = (NoScrollListView) findViewById(R.id.lv_choose_service);
		listView.setAdapter(new ServiceChooseAdapter(servers));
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
