/*
 * Shows search results as four swipeable list pages with a matching row of tab buttons, all built
 * from the Open object passed in under "baseObject". onCreate reads that object and the title, and
 * onCreateView inflates the views and then queues a message to the handler. That message leads to
 * PagerController.initPager, which builds the pages through TabBuilder and styles the tabs.
 * Category codes "1", "2", "4" and "3" map to tab positions 0 to 3 in that order. The same mapping
 * is used when building the pages, when choosing the start tab, and when passing the current tab
 * on from the right title-bar button.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.adapter.FragmentAdapter;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab positions are shared in selectedTab, which is written by onCreateView and selectTab and read
 * by initPager and onRightClick.
 */
public class SearchResultFragment extends BaseFragment {

	@ViewInject(R.id.titlebar_title)
	private TextView titleView;
	
	@ViewInject(R.id.tab_wrap)
	private ViewGroup tabWrap;
	
	@ViewInject(R.id.search_result_viewpager)
	CustomViewPager viewPager;
	
	private TabBuilder tabBuilder;
	FragmentAdapter pagerAdapter;
	PagerController pagerController;
	
	private Open openInfo;
	
	private String title;
	
	private View rootView;
	
	private int selectedTab = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
		ViewUtils.inject(this, rootView);
		tabBuilder = new TabBuilder(context, http, handler);
		pagerController = new PagerController(context);
		// The message is only queued on this thread's looper, so initPager runs after this method
		// returns, by which time selectedTab below already holds the mapped value.
		handler.sendEmptyMessage(12);
		try{
			// map the requested category to its tab position
			int tag = Integer.valueOf((String)this.openInfo.getArg2());
			switch (tag) {
			case 4:
				selectedTab = 2;
				break;
			case 3:
				selectedTab = 3;
				break;
			case 1:
				selectedTab = 0;
				break;
			case 2:
				selectedTab = 1;
				break;
			}
		}catch (Exception e){
			selectedTab = 0;
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			this.openInfo = (Open)getArguments().getSerializable("baseObject");
		}catch (Exception e){
			
		}
		this.title = this.openInfo != null ? this.openInfo.getTxt() : "";
	}

	Handler handler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				pagerController.initPager();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * The bundle is expected to carry an Open under "baseObject", which onCreate reads.
	 */
	public static SearchResultFragment newInstance(Bundle bundle){
		SearchResultFragment result = new SearchResultFragment();
		result.setArguments(bundle);
		return result;
	}
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Creates one ListFragment per category, each getting a copy of openInfo that differs only in
	 * arg2. The list order 1, 2, 4, 3 must match the position mapping in onCreateView and
	 * onRightClick.
	 */
	private class TabBuilder extends BaseLoader{

		public TabBuilder(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}
		
		public void buildTabs(){
			// Clearing first keeps a repeated build from stacking duplicate pages; openInfo must
			// be non-null here.
			fragments.clear();
			Bundle b1 = new Bundle();
			b1.putBoolean("isHideTitleBar", true);
			b1.putSerializable("baseObject", new Open(openInfo.getPic(), openInfo.getType(), openInfo.getKey(), openInfo.getTxt(), openInfo.getArg1(), "1", false));
			ListFragment listFragment1 = ListFragment.newInstance(b1);
			fragments.add(listFragment1);
			
			Bundle b2 = new Bundle();
			b2.putBoolean("isHideTitleBar", true);
			b2.putSerializable("baseObject", new Open(openInfo.getPic(), openInfo.getType(), openInfo.getKey(), openInfo.getTxt(), openInfo.getArg1(), "2", false));
			ListFragment listFragment2 = ListFragment.newInstance(b2);
			fragments.add(listFragment2);
			
			Bundle b3 = new Bundle();
			b3.putBoolean("isHideTitleBar", true);
			b3.putSerializable("baseObject", new Open(openInfo.getPic(), openInfo.getType(), openInfo.getKey(), openInfo.getTxt(), openInfo.getArg1(), "4", false));
			ListFragment listFragment3 = ListFragment.newInstance(b3);
			fragments.add(listFragment3);
			
			Bundle b4 = new Bundle();
			b4.putBoolean("isHideTitleBar", true);
			b4.putSerializable("baseObject", new Open(openInfo.getPic(), openInfo.getType(), openInfo.getKey(), openInfo.getTxt(), openInfo.getArg1(), "3", false));
			ListFragment listFragment4 = ListFragment.newInstance(b4);
			fragments.add(listFragment4);
		}
	}
	
	class PagerController{
		
		public PagerController(Context context){
			
		}
		
		/**
		 * Tab child i is paired with page i. Each pass re-attaches click listeners, colours the
		 * child tagged "btn", and shows only the selected child's "gap" view.
		 */
		public void selectTab(int position) {
			try {
				
				for (int i = 0; i < tabWrap.getChildCount(); i++) {
					View item = tabWrap.getChildAt(i);
					item.setOnClickListener(new TabItemOnClickListener(i));
					TextView txtView = (TextView)item.findViewWithTag("btn");
					int selectedColor = position == i ? R.color.main : R.color.light;
					txtView.setTextColor(context.getResources().getColor(selectedColor));
					
					View gap = item.findViewWithTag("gap");
					gap.setVisibility(position == i ? View.VISIBLE : View.INVISIBLE);
				}
				selectedTab = position;
				
			} catch (Exception e) {
			}
		}
		
		public void initPager(){
			
			titleView.setText(title);
			
			tabBuilder.buildTabs();
			
			// The child fragment manager is used because the pages are nested inside this
			// fragment.
			pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
			viewPager.setPagingEnabled(true);
			viewPager.setAdapter(pagerAdapter);
			// Swipes reach the tab row through this listener, and tab clicks reach the pager
			// through TabItemOnClickListener, so both stay in step.
			viewPager.addOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			viewPager.setCurrentItem(selectedTab,false);
			// Called directly so the tab row gets its listeners and colours whether or not a
			// page-change callback fires for the initial item.
			selectTab(selectedTab);
			// A limit of 4 on each side keeps all four pages alive, so switching tabs does not
			// recreate them.
			viewPager.setOffscreenPageLimit(4);
		}
	}
	
	private class TabItemOnClickListener implements OnClickListener{

		private int position;
		
		public TabItemOnClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position, false);
			pagerController.selectTab(position);
		}
	}
	
	@OnClick(R.id.titlebar_left)
	public void onCloseClick(View v) {
		this.getActivity().finish();
	}
	
	@OnClick(R.id.btn_right)
	public void onRightClick(View v) {
		Open open=new Open();
		Intent intent = new Intent(this.getActivity(), PageActivity.class);
		String key = "";
		try{
			// This reverses the category mapping; for example, selectedTab 2 sends key "4".
			switch (selectedTab) {
			case 0:
				key = "1";
				break;
			case 1:
				key = "2";
				break;
			case 2:
				key = "4";
				break;
			case 3:
				key = "3";
				break;
			}
		}catch (Exception e){
			
		}
		open.setKey(key);
		open.setType(Open.TYPE_SEARCH);
		intent.putExtra("open", open);
		this.getActivity().startActivity(intent);
		// The new search page replaces this one, so the current activity is finished.
		this.getActivity().finish();
	}

}
