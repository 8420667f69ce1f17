/*
 * Backs the "mine" page: a title bar plus rows that open PageActivity for about, feedback,
 * collections, history and settings. Each row builds a BundleEx whose fragment type decides the
 * page shown. About and feedback pass an Open of type "web" that PageActivity turns into a web
 * page. Share copies a link to the clipboard and shows a tip dialog, and the title bar's right
 * button finishes the host activity.
 */
package com.jalbevex.dm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.widget.dialog.TipDialog;

public class MineFragment extends BaseFragment
{
	@ViewInject(R.id.titlebar_left)
	private LinearLayout backButton;
	@ViewInject(R.id.titlebar_title)
	private TextView titleView;
	private View rootView;
	private boolean hideBack=false;

	public static MineFragment newInstance(Bundle argument) {             
		MineFragment f = new MineFragment();
		f.setArguments(argument);
		return f;
	}

	/**
	 * Parses versionName as a Double: "1.5" gives 1.5. A name such as "1.5.2" does not parse, so
	 * the stack trace is printed and null is returned.
	 */
	public Double getAppVersion() {
		try {
			String pName = this.getActivity().getPackageName();
			PackageManager pm = this.getActivity().getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(pName, 0);
			return Double.valueOf(pinfo.versionName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@OnClick(R.id.mine_about_linear)
	public void onAboutClick(View view) {
		// String.valueOf turns a null version into "null" in the URL. Version 1.5 gives
		// version=1.5.
		Open open = new Open("", "web", StringUtil.format("http://data.example/appdata/about.php?version=%s", new String[]{ String.valueOf(getAppVersion()) }), this.getActivity().getResources().getString(R.string.page_about_title), false);
		Intent i = new Intent(getActivity(),PageActivity.class);
		// TYPE_OPEN makes PageActivity convert the Open by its type, here "web".
		i.putExtra("bundle", new BundleEx(open, BundleEx.TYPE_OPEN));
		getActivity().startActivity(i);
	}

	@OnClick(R.id.mine_collect_linear)
	public void onCollectClick(View view) {
		Intent i = new Intent(getActivity(),PageActivity.class);
		// TYPE_COLLECT opens collections; history uses TYPE_HISTORY and settings TYPE_SETTING,
		// matching PageActivity.createFragment.
		i.putExtra("bundle", new BundleEx(new BaseObject(), BundleEx.TYPE_COLLECT));
		getActivity().startActivity(i);
	}

	@OnClick(R.id.titlebar_right)
	public void onCloseClick(View v) {
		this.getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Without arguments the lookup throws and the back button stays visible.
			hideBack=this.getArguments().getBoolean("isHideBack");
		}
		catch (Exception e)
		{
			hideBack = false;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_mine, container, false);
		ViewUtils.inject(this,rootView);

		titleView.setText(R.string.page_mine_title);

		// INVISIBLE hides the back button but keeps its space in the title bar.
		if (hideBack)
		{
			backButton.setVisibility(View.INVISIBLE);
		}
		else 
		{
			backButton.setVisibility(View.VISIBLE);
		}


		return rootView;
	}

	@OnClick(R.id.mine_feedback_linear)
	public void onFeedbackClick(View view) {
		// The URL has no placeholders, so formatting with an empty array leaves it as written.
		Open open = new Open("", "web", StringUtil.format("http://web.example/appdata/feedback.php", new String[]{  }), this.getActivity().getResources().getString(R.string.page_feedback_title), false);
		Intent i = new Intent(getActivity(),PageActivity.class);
		i.putExtra("bundle", new BundleEx(open, BundleEx.TYPE_OPEN));
		getActivity().startActivity(i);
	}

	@OnClick(R.id.mine_history_linear)
	public void onHistoryClick(View view) {
		Intent i = new Intent(getActivity(),PageActivity.class);
		// The BaseObject is empty because history, like collections and settings, is chosen by the
		// type alone.
		i.putExtra("bundle", new BundleEx(new BaseObject(), BundleEx.TYPE_HISTORY));
		getActivity().startActivity(i);
	}

	@OnClick(R.id.mine_setting_linear)
	public void onSettingClick(View view) {
		Intent i = new Intent(getActivity(),PageActivity.class);
		i.putExtra("bundle", new BundleEx(new BaseObject(), BundleEx.TYPE_SETTING));
		getActivity().startActivity(i);
	}

	@OnClick(R.id.mine_share_linear)
	public void onShareClick(View view) {
		ClipboardManager cmb = (ClipboardManager)this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// The link carries id -1, formatted into the share URL. The clip label is empty.
		ClipData cd=ClipData.newPlainText("", StringUtil.format("http://data.example/appdata/share.php?id=%s", new String[]{ String.valueOf(-1) }));
		cmb.setPrimaryClip(cd);
		TipDialog td = new TipDialog(this.getActivity());
		td.showTip(R.drawable.ic_tip_success, R.string.page_vod_sharetip, true);
	}

}
