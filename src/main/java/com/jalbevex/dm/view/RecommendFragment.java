/*
 * Builds the recommendation screen: a pull-to-refresh video list whose header holds a paged focus
 * carousel with a dot indicator, a four-column category grid and a "more" link, plus an optional
 * ad bar above. onCreateView reads the ad settings from the "new_setting" preferences, creates the
 * loader and the view model, then posts message 9 to the handler. A pull refresh posts message 11.
 * The inner loader's setters clear and refill the same list objects, recommendList, categoryItems
 * and focusFragments, rather than replacing them. initPage cancels any pending request before
 * starting a new one, then sets up the list, the header, the categories and the ad bar in that
 * order.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.InterstitialAd;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.adapter.FragmentAdapter;
import com.jalbevex.dm.adapter.VodAdapter;
import com.jalbevex.dm.download.DisplayUtil;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Constants;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.XListView;
import com.jalbevex.dm.widget.XListView.XListViewListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements XListViewListener so that the list's pull gestures call back into onRefresh and
 * onLoadMore.
 */
public class RecommendFragment extends BaseFragment implements XListViewListener {

    private View rootView;
    private FragmentActivity activity;
    private LinearLayout headerView;
    /**
     * Position of the carousel page that is current; it is also the dot that showFocusNav
     * highlights, and it starts at the first page.
     */
    private int focusIndex = 0;

    @ViewInject(R.id.page_ad)
    private FrameLayout pageAdLayout;

    VodAdapter listAdapter;

    XListView listView;
    private XListViewListener listener;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView categoryList;
    private ButtonAdapter categoryAdapter;

    private ViewPager focusPager;
    private FragmentAdapter focusPagerAdapter;
    private FragmentManager childFragmentManager;

    RecommendViewModel viewModel;
    RecommendLoader loader;
    private List<Vod> recommendList = new ArrayList<Vod>();
    List<Open> categoryItems = new ArrayList<Open>();
    private List<Fragment> focusFragments = new ArrayList<Fragment>();

    HttpHandler httpHandler;
    /**
     * The same handler is given to the loader in onCreateView, and both lifecycle messages are
     * sent through it.
     */
    Handler handler = new RecommendHandler(this);

    private SharedPreferences prefs;
    /**
     * 1 means the ad bar is shown; any other value hides its slot. It defaults to 1 when the
     * preference is unset.
     */
    private int barAd;
    private int listAdEnabled;
    /**
     * Defaults to 240 when the preference is unset.
     */
    private int listAdInterval;
    private int listAdType;
    /**
     * Stored in preferences as a long timestamp and read back here; it stays 0 until one has been
     * saved.
     */
    private long lastListAdShowTime;
    private InterstitialAd baiduAd;
    private InterstitialAD gdtAd;
    boolean adShowing = false;

    public static RecommendFragment newInstance(Bundle args) {
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ad fragments are swapped into the page_ad slot only when barAd is 1. Any exception is
     * swallowed, so a failing ad never breaks the page.
     */
    private void showBarAd(){
        try{
            if(barAd == 1){
                FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Any ad fragment already in the slot is removed in the same transaction, so two
                // ads are never stacked.
                Fragment oldFragment = fragmentManager.findFragmentById(R.id.page_ad);
                if(oldFragment!=null){
                    fragmentTransaction.remove(oldFragment);
                }
                Fragment fragment = null;
                // The ad type defaults to 0 when the preference is unset, and it is compared
                // against the three ad type constants in turn.
                int adType = prefs.getInt("setting_adTypeBar", 0);
                if(adType == Constants.AD_TYPE_GDT){
                    fragment = AdGDTBarFragment.newInstance();
                }else if(adType == Constants.AD_TYPE_WEB){
                    fragment = AdWebFragment.newInstance("http://api.example/appdata/pageAd.php?type=adBar");
                }else if(adType == Constants.AD_TYPE_BD){
                    fragment = AdBDBarFragment.newInstance();
                }
                fragmentTransaction.replace(R.id.page_ad, fragment);
                fragmentTransaction.commit();
            }
        }catch (Exception e){}
    }

    /**
     * Keeps the ad slot's visibility in step with barAd. The slot is GONE whenever no bar ad
     * is shown, so it takes no space.
     */
    public void refreshBarAd(){
        if(barAd == 1){
            pageAdLayout.setVisibility(View.VISIBLE);
            showBarAd();
        }else{
            pageAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        activity = this.getActivity();
        ViewUtils.inject(this, rootView);

        // The settings come from the private "new_setting" preferences file, each with its own
        // default value.
        prefs = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        barAd = prefs.getInt("setting_barAd", 1);
        listAdEnabled = prefs.getInt("setting_listAd", 0);
        lastListAdShowTime = prefs.getLong("setting_listAdShowLastTime", 0);
        listAdInterval = prefs.getInt("setting_listAdTime", 240);
        listAdType = prefs.getInt("setting_listAdType", 0);

        loader = new RecommendLoader(getActivity(), http, handler);
        viewModel = new RecommendViewModel(getActivity(), rootView);

        // The loader and the view model are created above, so they already exist when the handler
        // dispatches this message.
        handler.sendEmptyMessage(9);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each resource is released in its own try block, so a failure in one does not stop the
        // others from being released.
        if(httpHandler !=null) {
            try {
                httpHandler.cancel();
                httpHandler = null;
            }catch (Exception e){}
        }
        if(baiduAd!=null){
            try {
                baiduAd.destroy();
                baiduAd = null;
            }catch (Exception e){}
        }
        if(gdtAd!=null){
            try {
                gdtAd.destroy();
                gdtAd = null;
            }catch (Exception e){}
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // A refresh is sent to the handler as message 11 instead of being run inline.
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support library's private child fragment manager via reflection
        try {
            // Clears the support library's private child manager, so the next
            // getChildFragmentManager call after a reattach creates a fresh one instead of reusing
            // the old one.
            Field childManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childManagerField.setAccessible(true);
            childManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            // Unlike the other handlers in this class, these failures are rethrown, so a support
            // library without this field makes detach crash.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @OnClick(R.id.btn_history)
    public void onHistoryClick(View view) {
        Intent intent = new Intent(getActivity(), PageActivity.class);
        // History and search both open PageActivity with an empty BaseObject; only the BundleEx
        // type constant tells the two pages apart.
        intent.putExtra("bundle",new BundleEx(new BaseObject(), BundleEx.TYPE_HISTORY));
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.btn_search)
    public void onSearchClick(View view) {
        Intent intent = new Intent(getActivity(), PageActivity.class);
        intent.putExtra("bundle",new BundleEx(new BaseObject(), BundleEx.TYPE_SEARCH));
        getActivity().startActivity(intent);
    }

    /**
     * Owns the view setup for the page. The fragment field lets the listener classes reach the
     * outer fragment.
     */
    class RecommendViewModel extends ViewModel {
        final RecommendFragment fragment = RecommendFragment.this;
        public RecommendViewModel(Context context, View view) {
            super(context, view);
            // Tapping the failure view retries the load, and tapping the wifi view reloads the
            // page, each through its own listener that holds this view model.
            mViewFailure.setOnClickListener(new RecommendRetryClickListener(this));
            mViewWifi.setOnClickListener(new RecommendReloadClickListener(this));
        }

        /**
         * Runs on every initPage call, so a new VodAdapter over recommendList replaces the old one
         * each time.
         */
        public void initListView() {
            listView = (XListView) rootView.findViewById(R.id.list);
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            listener = RecommendFragment.this;
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(listener);
            try {
                listAdapter = new VodAdapter(getActivity(), recommendList);
                listView.setAdapter(listAdapter);
            }catch (Exception e){}
        }

        /**
         * Rebuilds every dot from scratch. Example: with 3 pages and index 1, three dots are
         * inflated and only the second one gets the current drawable. An index outside the range
         * highlights no dot but is still stored.
         */
        public void showFocusNav(int index){
            try {
                LinearLayout nav = (LinearLayout) headerView.findViewById(R.id.foucs_nav);
                nav.removeAllViews();
                for (int i = 0; i < focusFragments.size(); i++) {
                    LinearLayout btn = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_foucs_nav, null);
                    ImageView icon = (ImageView) btn.findViewWithTag("button");
                    if (i == index) {
                        icon.setImageResource(R.drawable.focus_nav_cur);
                    }
                    nav.addView(btn);
                }
                // Saved so that a later initHeader or initFocusPager call restores this page and
                // dot.
                focusIndex = index;
            }catch (Exception e){}
        }

        /**
         * The category grid and the "more" link are set up in separate try blocks, so a failure in
         * one does not skip the other.
         */
        public void initCategory(){
            try{
                categoryList = (RecyclerView)headerView.findViewById(R.id.index_cate);
                categoryList.setHasFixedSize(true);
                // The grid sits inside a list header, so its own nested scrolling is switched off
                // and the outer list does the scrolling.
                categoryList.setNestedScrollingEnabled(false);
                gridLayoutManager = new GridLayoutManager(mContext, 4);
                categoryList.setLayoutManager(gridLayoutManager);
                categoryAdapter = new ButtonAdapter(mContext, categoryItems);
                categoryAdapter.setOnItemClickListener(new RecommendItemClickListener(this));
                categoryList.setAdapter(categoryAdapter);
            }catch (Exception e){}
            try{
                LinearLayout more = (LinearLayout)headerView.findViewById(R.id.index_recommend_more);
                more.setOnClickListener(new RecommendSectionClickListener(this));
            }catch (Exception e){}
        }

        /**
         * The header is inflated only while the list has at most one header. Repeated initPage
         * calls therefore do not stack headers, and headerView keeps the first instance.
         */
        public void initHeader(){
            try {
                if (listView.getHeaderViewsCount() <= 1) {
                    headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_focus, null);
                    listView.addHeaderView(headerView);
                    RelativeLayout container = (RelativeLayout) headerView.findViewById(R.id.foucs_wrap);
                    int screenWidth = DisplayUtil.getScreenWidth(getActivity());
                    ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                    containerParams.width = screenWidth;
                    // Gives the carousel a width-to-height ratio of 5:2; for example, a 1080 px
                    // screen gives a 1080 x 432 container.
                    containerParams.height = (int) (screenWidth * 0.4);
                    focusPager = (ViewPager) headerView.findViewById(R.id.foucs_tab);
                }
                // The dots and the pager are built only once the loader has filled focusFragments;
                // until then the header shows no carousel.
                if (focusFragments.size() > 0) {
                    showFocusNav(focusIndex);
                    initFocusPager();
                }
            }catch (Exception e){}
        }

        public void initFocusPager(){
            try {
                // The pages are fragments nested in this fragment, so they are managed by the
                // child manager and not by the activity's manager.
                childFragmentManager = getChildFragmentManager();
                focusPagerAdapter = new FragmentAdapter(childFragmentManager, focusFragments);
                focusPager.setAdapter(focusPagerAdapter);
                focusPager.setCurrentItem(focusIndex);
                focusPager.addOnPageChangeListener(new RecommendPageChangeListener(this));
            }catch (Exception e){
                // If the pager cannot be set up, the carousel container is shrunk to 0 x 0, so the
                // header takes no space for it.
                try {
                    RelativeLayout container = (RelativeLayout) headerView.findViewById(R.id.foucs_wrap);
                    ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                    containerParams.width = 0;
                    containerParams.height = 0;
                }catch (Exception e2){}
            }
        }

        /**
         * Ends the list's pull refresh one second later, through its message queue.
         */
        public void loadAfterDelay() {
            listView.postDelayed(new RecommendRefreshRunnable(this), 1000);
        }

        @Override
        public void initPage() {
            // An empty recommendList shows the loading view; otherwise the data from earlier loads
            // is shown at once while the new request runs.
            if (recommendList.size() == 0) {
                viewModel.showViewLoading();
            } else {
                viewModel.setHasData(true);
                viewModel.showPageContent();
            }

            // Only the newest request stays active, and its handle is kept so that onDestroy can
            // cancel it.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            httpHandler = loader.LoadData(StringUtil.format("http://api.example/appdata/recommend.php", new String[0]));

            initListView();
            initHeader();
            initCategory();
            refreshBarAd();
        }
    }

    class RecommendLoader extends LoaderModel {
        /**
         * Converts each JSON array element to a string and maps it to clazz with Gson, keeping the
         * original order. An element that is not a JSON object has its stack trace printed and is
         * left out.
         */
        public List parseJsonList(JSONArray jsonData, Class clazz) {
            List list = new ArrayList();
            Gson gson = new Gson();
            for (int i = 0; i < jsonData.length(); i++) {
                try {
                    String json = jsonData.getJSONObject(i).toString();
                    list.add(gson.fromJson(json, clazz));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        public void setRecommendList(List<Vod> items){
            try {
                // If items is null, addAll throws after the clear; the exception is swallowed, so
                // the list is left empty.
                recommendList.clear();
                recommendList.addAll(items);
            }catch (Exception e){}
        }

        /**
         * A new FocusItemFragment is made for each Open on every call, and the old page fragments
         * are dropped from the list.
         */
        public void setFocusFragments(List<Open> items){
            focusFragments.clear();
            for (Open data : items) {
                FocusItemFragment fragment = FocusItemFragment.newInstance(data);
                focusFragments.add(fragment);
            }
        }

        /**
         * Refilled in place, like the other setters.
         */
        public void setCategoryItems(List<Open> items){
            categoryItems.clear();
            categoryItems.addAll(items);
        }

        public RecommendLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }
    }
}
