/*
 * Shows a recommendation feed for one category id, cid, taken from the "_id" argument: a
 * pull-to-refresh list whose header holds a paged focus banner, its dot indicator and a
 * five-column category grid. onCreateView builds the loader and view controller and posts
 * ACTION_DATA_LOADING, which schedules loadData one second later. Pull-to-refresh posts
 * ACTION_DATA_LOAD_REFRESH_REQUEST, which runs loadData at once. loadData cancels any pending
 * request, starts a new one through RecommendLoader and rebinds the list, while the loader's
 * setters refill the shared lists recommendItems, cateItems and focusFragments that the adapters
 * are built over. Header buttons, grid cells and the more button open PageActivity with an Open of
 * the matching type.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.adapter.ButtonAdapter;
import com.jalbevex.appvideo.adapter.FragmentAdapter;
import com.jalbevex.appvideo.adapter.OpenListAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.util.DensityUtils;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment implements XListView.XListViewListener {

    //components
    @OnClick(R.id.titlebar_history)
    public void onHistoryClick(View v){
        // Only the type is set, so PageActivity builds the history page from TYPE_HISTORY alone.
        Intent intent = new Intent(getActivity(), PageActivity.class);
        Open item = new Open();
        item.setType(Open.TYPE_HISTORY);
        intent.putExtra("open", item);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.titlebar_search)
    public void onSearchClick(View v) {
        Intent searchIntent = new Intent(getActivity(), PageActivity.class);
        Open searchItem = new Open();
        // cid travels as the key string; PageActivity parses it back into the "_id" integer that
        // SearchFragment reads, so the search page keeps the same category.
        searchItem.setKey(String.valueOf(cid));
        searchItem.setType(Open.TYPE_SEARCH);
        searchIntent.putExtra("open", searchItem);
        getActivity().startActivity(searchIntent);
    }

    /**
     * refreshButton, topButton and context come from BaseEditBar; the methods here read and write
     * the fragment's fields directly.
     */
    class RecommendViewController extends BaseEditBar {

        public RecommendViewController(Context context, View rootView) {
            super(context, rootView);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendFragment.this.onRefresh();
                }
            });

            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the first row, which is the first header view when the
                    // list has headers.
                    listView.setSelection(0);
                }
            });


        }

        /**
         * Rebuilds the dot row from scratch: one inflated dot per focus fragment, with only the
         * dot at index switched to the current image, then records index in focusIndex. With three
         * fragments and index 1, the row gets three dots and the second one is highlighted.
         * focusHeader must already be inflated by initFocusHeader; otherwise the exception is
         * caught and nothing changes.
         */
        public void showFocusNav(int index) {
            try {

                LinearLayout navGroup = (LinearLayout) focusHeader.findViewById(R.id.foucs_nav);
                navGroup.removeAllViews();

                for (int i = 0; i < focusFragments.size(); i++) {
                    LinearLayout buttonWrap = (LinearLayout) RecommendFragment.this.getActivity().getLayoutInflater().inflate(
                            R.layout.item_foucs_nav, null);
                    ImageView button = (ImageView) buttonWrap.findViewWithTag("button");

                    if (i == index) {
                        button.setImageResource(R.drawable.focus_nav_cur);
                    }
                    navGroup.addView(buttonWrap);
                }
                focusIndex = index;
            } catch (Exception e) {

            }
        }

        public void initCateGrid() {
            try {
                cateList = (RecyclerView) focusHeader.findViewById(R.id.index_cate);
                cateList.setHasFixedSize(true);
                cateList.setNestedScrollingEnabled(false);

                // Five columns per row, so ten category items fill two rows.
                cateLayoutManager = new GridLayoutManager(context, 5);
                cateList.setLayoutManager(cateLayoutManager);

                cateAdapter = new ButtonAdapter(context, cateItems);
                cateAdapter.setOnItemClickListener(new ButtonAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View v, Open data) {

                        Intent newIntent = new Intent(RecommendFragment.this.getActivity(), PageActivity.class);
                        // Opens a filtered list page of TYPE_LIST that carries the tapped item's
                        // key and the current cid as a string.
                        Open item = new Open("", Open.TYPE_LIST,  data.getKey(), "", "", cid+"", false);
                        newIntent.putExtra("open", item);
                        RecommendFragment.this.getActivity().startActivity(newIntent);
                    }
                });
                cateList.setAdapter(cateAdapter);
            } catch (Exception e) {
            }

            // A separate try block, so a failure while setting up the grid does not stop the more
            // button from being wired.
            try {
                LinearLayout moreButton = (LinearLayout) focusHeader.findViewById(R.id.index_recommend_more);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newIntent = new Intent(RecommendFragment.this.getActivity(), PageActivity.class);
                        Open item = new Open();
                        item.setType(Open.TYPE_CATE);
                        newIntent.putExtra("open", item);
                        RecommendFragment.this.getActivity().startActivity(newIntent);
                    }
                });
            } catch (Exception e) {
            }

        }

        public void initFocusHeader() {
            try {
                // Inflating only while the list holds at most one header keeps repeated calls from
                // stacking another focus header; listView must already be set by initList.
                if (listView.getHeaderViewsCount() <= 1) {
                    focusHeader = (LinearLayout) RecommendFragment.this.getActivity().getLayoutInflater().inflate(
                            R.layout.view_focus, null);
                    listView.addHeaderView(focusHeader);

                    RelativeLayout focusWrap = (RelativeLayout) focusHeader.findViewById(R.id.foucs_wrap);
                    int width = DensityUtils.getScreenWidth(RecommendFragment.this.getActivity());
                    ViewGroup.LayoutParams params = focusWrap.getLayoutParams();
                    params.width = width;
                    // The banner keeps a fixed ratio to the screen width: a 1080 pixel wide screen
                    // gives a height of (int)(1080 * 0.41667) = 450.
                    params.height = (int) (width * 0.41667);

                    focusPager = (ViewPager) focusHeader.findViewById(R.id.foucs_tab);
                }

                // With no focus items, the pager and the dots are left untouched.
                if (focusFragments.size() > 0) {
                    showFocusNav(focusIndex);

                    initFocusPager();
                }
            } catch (Exception e) {

            }
        }

        public void initFocusPager() {
            try {
                // The child fragment manager is used because the banner pages are fragments nested
                // inside this fragment.
                childFragmentManager = RecommendFragment.this.getChildFragmentManager();
                focusAdapter = new FragmentAdapter(childFragmentManager, focusFragments);

                focusPager.setAdapter(focusAdapter);
                // Restores the page last recorded by showFocusNav.
                focusPager.setCurrentItem(focusIndex);

                focusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        showFocusNav(position);
                    }
                });
            } catch (Exception e) {
                // If the pager cannot be set up, the banner area is shrunk to zero size so the
                // header shows no empty space.
                try {
                    RelativeLayout focusWrap = (RelativeLayout) focusHeader.findViewById(R.id.foucs_wrap);
                    ViewGroup.LayoutParams params = focusWrap.getLayoutParams();
                    params.width = 0;
                    params.height=0;
                } catch (Exception ee) {

                }
            }
        }

        public void initList() {
            listView = (XListView) rootView.findViewById(R.id.list);
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);

            // The fragment itself receives pull-to-refresh; load-more stays off and onLoadMore
            // does nothing.
            listViewListener = RecommendFragment.this;
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(listViewListener);

            try {
                // A new adapter over recommendItems is set on every call, so each loadData rebinds
                // the list.
                listAdapter = new OpenListAdapter(RecommendFragment.this.getActivity(), recommendItems);
                listView.setAdapter(listAdapter);
            } catch (Exception e) {
            }
        }

        public void loadData() {
            // An empty feed shows the full loading view; otherwise the existing rows stay visible
            // and only the refresh indicator runs.
            if (recommendItems.size() == 0) {
                viewController.showLoading();
            } else {
                viewController.setRefreshing(true);
                viewController.hideLoading();
            }

            // Cancels the previous request so that only the newest one is left pending.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            // The request is built for the current cid.
            String url = StringUtils.format("http://data.video-app.example/appdata/recommend.php?from=google&cid=%s", new String[]{String.valueOf(cid)});
            httpHandler = dataLoader.request(url);


            initList();
        }

        public void scheduleLoad() {
            // loadData runs on the fragment's handler one second after the message is handled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight and clears the reference.
        if (httpHandler != null) {
            try {
                httpHandler.cancel();
                httpHandler = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // resets the support Fragment's internal field "mChildFragmentManager" by reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing field or refused access is rethrown unchecked, so the detach fails rather
            // than continuing with the old child manager in place.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Index of the selected banner page; showFocusNav writes it and initFocusPager restores the
     * pager to it.
     */
    private int focusIndex = 0;
    /**
     * A single Gson instance that RecommendLoader.parseArray uses for every element.
     */
    Gson gson = new Gson();
    OpenListAdapter listAdapter;
    private LinearLayout focusHeader;
    private FragmentAdapter focusAdapter;
    private GridLayoutManager cateLayoutManager;
    private ButtonAdapter cateAdapter;
    private FragmentManager childFragmentManager;
    private RecyclerView cateList;
    private ViewPager focusPager;

    /**
     * recommendItems, cateItems and focusFragments are refilled in place by RecommendLoader, so
     * the list objects handed to the adapters stay the same ones.
     */
    private List<Open> recommendItems = new ArrayList<>();
    List<Open> cateItems = new ArrayList<>();
    private List<Fragment> focusFragments = new ArrayList<>();

    private View rootView;
    boolean loading = false;
    private XListView.XListViewListener listViewListener;

    private SharedPreferences prefs;
    private int listAd, listAdType, listAdTime;
    private long listAdShowLastTime;
    XListView listView;
    /**
     * Category id; it is 1 until onCreate replaces it with the "_id" argument.
     */
    int cid = 1;
    /**
     * The pending feed request, kept so that loadData and onDestroy can cancel it.
     */
    HttpHandler httpHandler;

    //local data fields
    Open openItem;

    //data loader
    RecommendLoader dataLoader;

    class RecommendLoader extends BaseLoader {

        public RecommendLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        public void setCateItems( List<Open> list){

            // Replaces the grid contents in place; an empty input list leaves the grid empty.
            cateItems.clear();
            cateItems.addAll(list);
        }

        /**
         * Wraps each focus item in its own FocusItemFragment and keeps the input order, so page i
         * of the banner shows list item i.
         */
        public void setFocusItems(List<Open> list){
            focusFragments.clear();
            for (Open item : list) {
                FocusItemFragment fragment = FocusItemFragment.newInstance(item);
                focusFragments.add(fragment);
            }

        }

        public void setRecommendItems(List<Open> list){
            try{
                recommendItems.clear();
                recommendItems.addAll(list);
            }catch(Exception ex){}

        }

        /**
         * Converts each element of array with Gson into an instance of cls. An element that is not
         * a JSON object, or that does not map to cls, is logged and skipped. For example, a
         * three-element array whose second entry fails yields a two-element list.
         */
        public List parseArray(JSONArray array, Class cls) {
            List list = new ArrayList<>();
            for(int i=0; i<array.length(); i++){
                try {
                    JSONObject obj = array.getJSONObject(i);
                    list.add(gson.fromJson(obj.toString(), cls));
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return list;
        }

    }

    RecommendViewController viewController;

    public static RecommendFragment newInstance(Bundle bundle) {
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when "_id" is absent, so a fragment built without that argument
        // uses cid 0, not the default 1.
        cid = getArguments().getInt("_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        ViewUtils.inject(this, rootView);

        //prefs
        prefs = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        // Ad settings are read from the "new_setting" preferences; listAdTime defaults to 240 and
        // the others default to 0.
        listAd = prefs.getInt("setting_listAd", 0);
        listAdShowLastTime =  prefs.getLong("setting_listAdShowLastTime", 0L);
        listAdTime =  prefs.getInt("setting_listAdTime", 240);
        listAdType =  prefs.getInt("setting_listAdType", 0);

        //loader
        dataLoader = new RecommendLoader(getActivity(), http, handler);
        // Both objects are created before the first message is posted, because the handler calls
        // into viewController.
        viewController = new RecommendViewController(getActivity(), rootView);

        //refresh action
        handler.sendEmptyMessage(ACTION_DATA_LOADING);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // The reload goes through the handler instead of calling loadData directly, so it runs in
        // message order on the handler's thread.
        handler.sendEmptyMessage(ACTION_DATA_LOAD_REFRESH_REQUEST);
    }

    @Override
    public void onLoadMore() {

    }

    //status
    public static final int ACTION_DATA_LOADING = 9;
    public static final int ACTION_DATA_LOAD_REFRESH_REQUEST = 11;

    /**
     * The handler is created when the fragment is constructed, so it binds to that thread's
     * looper. Message 9 delays the first load by one second; message 11 reloads at once.
     */
    Handler handler = new Handler() {
        // mainthread
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DATA_LOADING:
                    viewController.scheduleLoad();
                    break;

                case ACTION_DATA_LOAD_REFRESH_REQUEST:
                    viewController.loadData();
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
