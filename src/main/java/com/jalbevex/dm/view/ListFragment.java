/*
 * Shows a paged list of Vod items for the Cate passed in the arguments, with an optional bar ad
 * and a time-limited interstitial ad. onCreateView reads the ad settings, builds a VodLoader and a
 * ListViewModel that share the fragment's handler, then posts message 9. initPage sets the title
 * and back button and shows either loading or content. It then cancels any earlier request, wires
 * the list to the shared vods list and asks the loader for the current page under load code 12.
 * Loaded items are added to vods by VodLoader.appendVods. checkListAd decides from a persisted
 * timestamp whether an interstitial may be shown again.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.InterstitialAd;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.VodAdapter;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.Cate;
import com.jalbevex.dm.model.Constants;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.XListView;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListFragment extends BaseFragment implements XListView.XListViewListener
{

	ListViewModel viewModel;
	VodLoader loader;
	private XListView.XListViewListener listViewListener;
	private View rootView;
	Cate cate;
	VodAdapter adapter;
	@ViewInject(R.id.titlebar_left)
	private LinearLayout backButton;
	@ViewInject(R.id.titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.list) private XListView listView;
	private boolean isLoading=false;
	/**
	 * One list is shared by reference: VodAdapter is built on it and VodLoader.appendVods adds to
	 * it.
	 */
	List<Vod> vods=new ArrayList<Vod>();
	private boolean hideBack=false;
	private int pageSize=20;
	/**
	 * Starts at 1 and is put into the page parameter of the request URL in initPage.
	 */
	int page=1;
	private String cateName;
	FragmentActivity activity;
	HttpHandler httpHandler;
	Handler handler = new ListHandler(this);
	private SharedPreferences settings;
	private int barAd;
	private int listAdEnabled;
	private int listAdIntervalMinutes;
	/**
	 * Persisted under setting_listAdShowLastTime so the interstitial interval also holds across
	 * restarts.
	 */
	private long listAdLastShowTime;
	private int listAdType;
	InterstitialAd baiduInterstitial;
	InterstitialAD gdtInterstitial;
	boolean interstitialShown=false;

	@ViewInject(R.id.page_ad) private FrameLayout adContainer;

	public static ListFragment newInstance(Bundle argument) {             
		ListFragment f = new ListFragment();
		f.setArguments(argument);
		return f;
	}

	/**
	 * Only acts when barAd is 1, and picks the fragment type from setting_adTypeBar. Any exception
	 * during the transaction is caught here.
	 */
	private void showBarAd() {
		try {
		if (barAd == 1)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = fm.findFragmentById(R.id.page_ad);
			if (f != null) {
				ft.remove(f);
			}
			Fragment adFragment = null;
			int type= settings.getInt("setting_adTypeBar",0);
			if (type == Constants.AD_TYPE_GDT) {
				adFragment = AdGDTBarFragment.newInstance();
			}
			else if (type == Constants.AD_TYPE_WEB) {
				adFragment = AdWebFragment.newInstance("http://data.example/appdata/pageAd.php?type=adBar");
			}
			else if (type == Constants.AD_TYPE_BD) {
				adFragment = AdBDBarFragment.newInstance();
			}
			ft.replace(R.id.page_ad, adFragment);
			ft.commit();		
		}
		}
		catch (Exception e) { }
	}

	@Override
	public void onRefresh()
	{
		// Pull-to-refresh posts code 11 and load-more posts code 12; these match the codes
		// ListViewModel.stopLoading checks.
		handler.sendEmptyMessage(11);
	}

	@Override
	public void onLoadMore()
	{
		handler.sendEmptyMessage(12);
	}	

	/**
	 * With barAd not 1 the container is set to GONE, so it takes no space in the layout.
	 */
	public void refreshAdVisibility() {
		if (barAd == 1) {
			adContainer.setVisibility(View.VISIBLE);
			showBarAd();
		}
		else
		{
			adContainer.setVisibility(View.GONE);		
		}
	}


	public void checkListAd() {
		listAdLastShowTime = settings.getLong("setting_listAdShowLastTime", 0);
		if (this.listAdEnabled == 1) {
			// The default interval of 240 minutes is 240 * 1000 * 60 = 14,400,000 ms. A stored
			// last time of 0 makes the first check pass.
			if (new Date().getTime() - listAdLastShowTime  >= (listAdIntervalMinutes * 1000 * 60)) {
				if (listAdType == Constants.AD_TYPE_GDT) {
					showGdtInterstitial();
				}
				else if (listAdType == Constants.AD_TYPE_BD) {
					showBaiduInterstitial();
				}
				// The timestamp is updated and saved whenever the interval has passed, even if
				// listAdType matches neither ad type.
				listAdLastShowTime = new Date().getTime();
				settings.edit().putLong("setting_listAdShowLastTime", listAdLastShowTime).commit();
			}
		}

	}

	/**
	 * Any earlier instance is destroyed first, so at most one Baidu interstitial is held. The new
	 * one reports to BaiduAdListener.
	 */
	public void showBaiduInterstitial() {
		if (baiduInterstitial != null) {
			try {
				baiduInterstitial.destroy();
				baiduInterstitial = null;
			} catch (Exception e) {

			}
		}
		try {
		baiduInterstitial = new InterstitialAd(getActivity(), "BAIDU_INTERSTITIAL_AD_ID");
		baiduInterstitial.setListener(new BaiduAdListener(this));
		baiduInterstitial.loadAd();	
		}
		catch (Exception e){

		}

	}

	/**
	 * Like showBaiduInterstitial, this replaces any earlier GDT instance before loading a new one.
	 * Creation here is not inside a try block.
	 */
	public void showGdtInterstitial() {
		if (gdtInterstitial != null) {
			try {
				gdtInterstitial.destroy();
				gdtInterstitial = null;
			} catch (Exception e) {

			}
		}
		gdtInterstitial = new InterstitialAD(activity, "GDT_APP_ID", "GDT_INTERSTITIAL_POS_ID");
		gdtInterstitial.setADListener(new ListGdtAdListener(this));
		gdtInterstitial.loadAD();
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
			// Missing arguments throw, so hideBack falls back to false and cate stays null.
			hideBack=this.getArguments().getBoolean("isHideBack");
			cate = (Cate) getArguments().getSerializable("baseObject");
		}
		catch (Exception e)
		{
			hideBack = false;
		}
		// A null cate gives an empty title in initPage.
		if (cate != null) {
			cateName = cate.getCateName();
		}
		else {
			cateName = "";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_list, container, false);
		activity=getActivity();
		ViewUtils.inject(this,rootView);
		settings = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
		// Defaults when nothing is stored: bar ad on, list ad off, a 240-minute interval and ad
		// type 0.
		barAd = settings.getInt("setting_barAd", 1);
		listAdEnabled = settings.getInt("setting_listAd", 0);
		listAdLastShowTime = settings.getLong("setting_listAdShowLastTime", 0);
		listAdIntervalMinutes = settings.getInt("setting_listAdTime", 240);
		listAdType = settings.getInt("setting_listAdType", 0);
		// The loader gets the same handler that onRefresh and onLoadMore post their codes to.
		loader = new VodLoader(this.getActivity(),http,handler);
		viewModel=new ListViewModel(getActivity(),rootView);
		// sendEmptyMessage queues the message, so ListHandler handles code 9 after onCreateView
		// has returned the inflated view.
		handler.sendEmptyMessage(9);
		return rootView;
	}

	/**
	 * Cancels the pending request and destroys both interstitials. Each step has its own try
	 * block, so a failure in one does not skip the others.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			try {
				httpHandler.cancel();
				httpHandler = null;
			} catch (Exception e) {

			}
		}
		if (baiduInterstitial != null) {
			try {
				baiduInterstitial.destroy();
				baiduInterstitial = null;
			} catch (Exception e) {

			}
		}
		if (gdtInterstitial != null) {
			try {
				gdtInterstitial.destroy();
				gdtInterstitial = null;
			} catch (Exception e) {

			}

		}

	}


	class ListViewModel extends ViewModel
	{
		/**
		 * Exposes the outer ListFragment through the view model object that the click listeners
		 * receive.
		 */
		final ListFragment fragment = ListFragment.this;

		public ListViewModel(Context context, View rootView)
		{
			super(context, rootView);
			// The retry listener goes on the failure view and the reload listener on the wifi
			// view. Both get this view model.
			mViewFailure.setOnClickListener(new ListRetryClickListener(this));
			mViewWifi.setOnClickListener(new ListReloadClickListener(this));
		}

		public void setupListView() {
			listView.setDivider(null); // 去掉ListView的分隔线
			listView.setVerticalScrollBarEnabled(false);// 去掉滚动条
			listViewListener=ListFragment.this;
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(listViewListener);
			try		
			{
				// The adapter gets the shared vods list. isLoading is a boolean, so its value at
				// this moment is passed.
				adapter = new VodAdapter(getActivity(), vods, isLoading);
				adapter.setListener(new ListCheckListener(this));
				listView.setAdapter(adapter);
			}
			catch (Exception e)
			{

			}
		}

		/**
		 * Maps code 11 to stopRefresh and code 12 to stopLoadMore. Any other code changes nothing.
		 */
		public void stopLoading(int loadType) {
			if (loadType == 11) {
				viewModel.stopRefresh();
			}
			else if (loadType == 12) {
				viewModel.stopLoadMore();
			}
		}

		public void stopRefresh() {
			listView.stopRefresh();    
		}

		public void stopLoadMore() {
			listView.stopLoadMore();
		}

		public void updateRefreshTime() {
			listView.updateRefreshTime();
		}


		@Override
		public void initPage()
		{
			titleView.setText(cateName);


			if (hideBack)
			{
				backButton.setVisibility(View.INVISIBLE);
			}
			else 
			{
				backButton.setVisibility(View.VISIBLE);
			}

			viewModel.stopRefresh();

			// An empty vods list shows the loading view. A non-empty one, for example on a later
			// initPage, shows the content at once.
			viewModel.setHasData(vods.size() > 0);
			if (vods.size()==0)
			{
				viewModel.showLoading();			
			}
			else 
			{
				viewModel.showPageContent();
			}


			// Cancels any earlier request before its handle is replaced by the new one below.
			if (httpHandler != null) {
				httpHandler.cancel();
			}

			setupListView();

			// For type "a", key "b c" and page 1 the URL ends in
			// type=a&key=b%20c&page=1&pagesize=20. The load code 12 is the one stopLoading maps to
			// stopLoadMore.
			httpHandler = ListFragment.this.loader.LoadData(12,
					StringUtil.format(("http://data.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s"),new String[]{cate.getCateType(),Uri.encode(cate.getCateKey()),String.valueOf(page),"20"}), null, Vod.class);
			refreshAdVisibility();
		}


	}

	class VodLoader extends LoaderModel
	{

		public VodLoader(Context context, HttpUtils http, Handler handler)
		{
			super(context, http, handler);
		}

		/**
		 * Items are appended in the given order, with no duplicate check.
		 */
		public void appendVods(List<Vod> items)
		{
			for (Vod vod:items) {
				ListFragment.this.vods.add(vod);
			}
		}


	}

}
