/*
 * Runs the settings screen, which has a title bar, a cache-clearing confirmation dialog and an
 * update check. onCreate reads the hide-back flag from the arguments. onCreateView then inflates
 * the layout, builds the UpdateManager from the inherited http field and injects the views, which
 * also binds the @OnClick handlers. The click handlers rely on that injection having run.
 */
package com.jalbevex.dm.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.UpdateManager;

public class SettingFragment extends BaseFragment {

	/**
	 * Built in onCreateView, so onUpdateClick only works once the view exists.
	 */
	private UpdateManager updateManager;

	private View rootView;

	@ViewInject(R.id.titlebar_left)
	private LinearLayout titlebarLeft;

	@ViewInject(R.id.titlebar_title)
	private TextView titlebarTitle;
	
	private boolean hideBack=false;

	public static SettingFragment newInstance(Bundle args) {
		SettingFragment settingFragment = new SettingFragment();
		settingFragment.setArguments(args);
		return settingFragment;
	}
	
	/**
	 * The dialog is shown before its content is swapped, so the custom layout replaces the content
	 * the dialog installs when it is shown; the buttons are looked up only after that.
	 */
	public void showClearCacheDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.view_alertdialog);

		Button btn_neg = (Button) alertDialog.getWindow().findViewById(
				R.id.btn_neg);
		Button btn_pos = (Button) alertDialog.getWindow().findViewById(
				R.id.btn_pos);
		TextView txt_title = (TextView) alertDialog.getWindow().findViewById(
				R.id.txt_title);
		TextView txt_msg = (TextView) alertDialog.getWindow().findViewById(
				R.id.txt_msg);

		txt_title.setVisibility(View.GONE);
		btn_neg.setText(R.string.cancel);
		// These padding values are raw pixels, not dp.
		txt_msg.setPadding(0, 30, 0, 30);
		txt_msg.setText(R.string.page_setting_cache_delete);
		btn_pos.setText(R.string.confirm);
		btn_neg.setOnClickListener(new SettingCancelClickListener(this,
				alertDialog));
		
		btn_pos.setOnClickListener(new SettingClearCacheClickListener(this, alertDialog));
	}

	@OnClick(R.id.page_setting_cache)
	public void onCacheClick(View view) {
		showClearCacheDialog();
	}

	@OnClick(R.id.titlebar_left)
	public void onCloseClick(View view) {
		getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments makes getArguments() return null, and the catch
		// turns that into false; a missing key also yields false.
		try {
			hideBack=getArguments().getBoolean("isHideBack");
		} catch (Exception e) {
			hideBack=false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		updateManager = new UpdateManager(getActivity(), http, true);

		// Must run before titlebarTitle and titlebarLeft are used, since they stay null until
		// injected.
		ViewUtils.inject(this, rootView);

		titlebarTitle.setText(R.string.page_mine_setting);
		
		// INVISIBLE rather than GONE keeps the back area's space, so the title does not shift.
		if(hideBack)
			titlebarLeft.setVisibility(View.INVISIBLE);
		else
			titlebarLeft.setVisibility(View.VISIBLE);
		return rootView;
	}

	@OnClick(R.id.page_setting_update_item)
	public void onUpdateClick(View view) {
		updateManager.checkUpdate();
	}
}
