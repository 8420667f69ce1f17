/*
 * Settings screen with a title, a back button whose visibility comes from the "isHideBack"
 * argument, and a cache row. Tapping the cache row opens a confirmation dialog, and confirming
 * clears the image loader's memory and disk caches.
 */
package com.jalbevex.appvideo.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;

public class SettingFragment extends BaseFragment {
	
	@ViewInject(R.id.titlebar_title)
	private TextView titleView;
	
	@ViewInject(R.id.titlebar_left)
	private LinearLayout titleLeftView;
	
	private boolean hideBack = false;
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		ViewUtils.inject(this, rootView);
		titleView.setText(R.string.page_mine_setting);
		if(this.hideBack) {
			// INVISIBLE hides the back button but keeps its space, so the title stays in place.
			titleLeftView.setVisibility(View.INVISIBLE);
		}else{
			titleLeftView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// With no arguments the call throws and the catch applies; with the key absent
			// getBoolean returns false. Either way the back button stays visible.
			this.hideBack = getArguments().getBoolean("isHideBack");
		}catch (Exception e){
			this.hideBack = false;
		}
	}
	
	public static SettingFragment newInstance(Bundle bundle){
		SettingFragment result = new SettingFragment();
		result.setArguments(bundle);
		return result;
	}

	/**
	 * The custom layout is set after show(), so it replaces the content the AlertDialog installs
	 * when first shown. The button and text lookups must come after that step.
	 */
	public void showClearCacheDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.view_alertdialog);
		Button cancelButton = (Button) alertDialog.getWindow().findViewById(R.id.btn_neg);
		Button confirmButton = (Button) alertDialog.getWindow().findViewById(R.id.btn_pos);
		TextView txtTitle = (TextView) alertDialog.getWindow().findViewById(R.id.txt_title);
		txtTitle.setVisibility(View.GONE);
		TextView txtMsg = (TextView) alertDialog.getWindow().findViewById(R.id.txt_msg);
		cancelButton.setText(R.string.cancel);
		txtMsg.setPadding(0, 30, 0, 30);
		txtMsg.setText(R.string.page_setting_cache_delete);
		confirmButton.setText(R.string.confirm);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear the image caches
				final ImageLoader loader = ImageLoader.getInstance();
				// Both the memory cache and the disk cache are cleared, so images are loaded again
				// from their source afterwards.
				loader.clearMemoryCache();
				loader.clearDiskCache();
				alertDialog.dismiss();
			}
		});
	}
	
	@OnClick(R.id.linear_cache)
	public void onCacheClick(View view){
		this.showClearCacheDialog();
	}
	
	@OnClick(R.id.titlebar_left)
	public void onCloseClick(View view){
		this.getActivity().finish();
	}

}
