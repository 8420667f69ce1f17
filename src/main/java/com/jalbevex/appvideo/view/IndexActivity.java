/*
 * Hosts the two-tab main screen: a view pager holding a recommend page and a mine page, a bottom
 * bar with a matching icon and label per tab, and a guard that needs a second back press to exit.
 * onCreate queues ON_CREATE_VIEW on IndexHandler and reads the saved start tab and the bar ad
 * setting. TabSwitcher.setupViewPager builds the pages through FragmentLoader, binds them to the
 * pager and restores currentTab. currentTab is shared by the click handlers and updateTabStyle to
 * tell which tab is highlighted.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.appvideo.adapter.FragmentAdapter;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexActivity extends BaseActivity {
	public static final int ON_CREATE_VIEW = 12;
	public static final int ON_CURRENT_CHANGE = 11;
	@ViewInject(R.id.index_viewpager)
	private CustomViewPager viewPager;

	/**
	 * Zero means no back press has been recorded yet.
	 */
	private long lastBackTime = 0;

	private SharedPreferences prefs;
	private int currentTab = 0;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentLoader fragmentLoader;
	TabSwitcher tabSwitcher;
	FragmentAdapter pagerAdapter;
	Handler handler = new IndexHandler(this);// 处理事件的handler
	@ViewInject(R.id.page_ad)
	private FrameLayout adContainer;
	@ViewInject(R.id.bar_dongman_img)
	private ImageView dongmanIcon;
	@ViewInject(R.id.bar_dongman_txt)
	private TextView dongmanText;
	@ViewInject(R.id.bar_mine_img)
	private ImageView mineIcon;
	@ViewInject(R.id.bar_mine_txt)
	private TextView mineText;

	private int barAdSetting;

	private void showBarAd() {
		
	}

	public void initBarAd() {
		if(barAdSetting==1){
			adContainer.setVisibility(View.GONE);
			showBarAd();
		}else{
			adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or one more than 5000 ms after the last, only shows a toast and records
		// the time. Example: presses at 0 ms and 3000 ms exit, while presses at 0 ms and 6000 ms
		// show the toast twice.
		if (lastBackTime == 0
				|| new Date().getTime() - lastBackTime > 5000L) {// 判断是否超过5s
			lastBackTime = new Date().getTime();
			Toast.makeText(context, R.string.logout_confrim, Toast.LENGTH_SHORT).show();
			return;
		}
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		ViewUtils.inject(this);

		fragmentLoader = new FragmentLoader(context, http, handler);
		tabSwitcher = new TabSwitcher(context);
		// The message is queued, not handled inline, so currentTab is read from preferences below
		// before the handler runs.
		handler.sendEmptyMessage(ON_CREATE_VIEW);

		this.currentTab = this.getSharedPreferences("new_setting",
				this.MODE_PRIVATE).getInt("setting_index_flag", 0);
		prefs = this.getSharedPreferences("new_setting", this.MODE_PRIVATE);
        // With no stored value the bar ad setting defaults to 1.
        barAdSetting = prefs.getInt("setting_barAd", 1);
        initBarAd();
	}

	@OnClick(R.id.bar_mine)
	public void onMineClick(View clickView) {
		// The pager is moved only when this tab is not already current; false switches pages
		// without smooth scrolling.
		if (currentTab != 1) {
			viewPager.setCurrentItem(1, false);
		}
	}

	@OnClick(R.id.bar_dongman)
	public void onDongmanClick(View clickView) {
		if (currentTab != 0) {
			viewPager.setCurrentItem(0, false);
		}
	}

	/**
	 * 这是一个自定义的数据加载器类，用于创建各个页面
	 * 
	 */
	private class FragmentLoader extends BaseLoader {

		public FragmentLoader(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

		/**
		 * 创建页面基本内容
		 */
		public void createFragments() {
			// Clearing first keeps repeated calls from adding duplicate pages.
			fragments.clear();
			Bundle recommendBundle = new Bundle();
			recommendBundle.putBoolean("isHideBack", true);// 隐藏左上角按钮
			recommendBundle.putInt("_id", 3);

			RecommendFragment recommendFragment = RecommendFragment
					.newInstance(recommendBundle);
			fragments.add(recommendFragment);

			// The mine page is given the same bundle, so it also receives isHideBack true and _id
			// 3.
			MineFragment mineFragment = MineFragment.newInstance(recommendBundle);
			fragments.add(mineFragment);
		}

	}

	/**
	 * 这是一个选项卡切换工具类
	 * 
	 */
	class TabSwitcher {
		public TabSwitcher(Context context) {

		}

		/**
		 * 设置viewpager
		 */
		public void setupViewPager() {
			// 基本内容
			fragmentLoader.createFragments();
			// 设置viewpager
			pagerAdapter = new FragmentAdapter(
					getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);
			// 设定viewPager的触摸滑动事件的监听器
			viewPager.addOnPageChangeListener(new IndexPageChangeListener(this));
			// 设置当前激活的页面
			viewPager.setCurrentItem(currentTab, false);
			// Run after setCurrentItem so the bar highlight matches the restored page.
			updateTabStyle(currentTab);

			// A limit of 5 is above the page count, so both pages stay alive when off screen.
			viewPager.setOffscreenPageLimit(5);
		}

		/**
		 * 切换当前页，最后要调用此函数进行显示更新
		 * 
		 * @param tabId
		 */
		public void updateTabStyle(int tabId) {
			try {
				// The first switch resets the currently highlighted tab, and the second highlights
				// tabId. Example: currentTab 0 and tabId 1 reset the dongman icon, highlight the
				// mine icon and set currentTab to 1.
				switch (currentTab) {
				case 0:
					dongmanIcon.setImageResource(R.drawable.dongman);
					dongmanText.setTextColor(getResources().getColor(
							R.color.light));
					break;
				case 1:
					mineIcon.setImageResource(R.drawable.wode);
					mineText.setTextColor(getResources().getColor(
							R.color.light));
					break;
				}
				switch (tabId) {
				case 0:
					dongmanIcon.setImageResource(R.drawable.dongman_cur);
					dongmanText
							.setTextColor(getResources().getColor(R.color.color));
					break;
				case 1:
					mineIcon.setImageResource(R.drawable.wode_cur);
					mineText.setTextColor(getResources().getColor(R.color.color));
					break;
				}
				currentTab = tabId;
			} catch (Exception e) {

			}
		}
	}
}
