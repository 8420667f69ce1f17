/*
 * Shows a paged list of videos narrowed by a filter, plus a collapsible panel for changing that
 * filter. onCreate parses a ListFilter from the JSON in the argument Open's key and fills empty
 * fields with defaults. onCreateView reads ad settings, then builds a FilterLoader and a
 * FilterHolder that share the handler, and posts message 9 so the first reloadData runs on a later
 * looper pass. Each request URL comes from the filter, page and pageSize. FilterLoader appends
 * results into the shared items list that every OpenListAdapter is given. Picking an option in the
 * panel rewrites the filter, collapses the panel and reloads from page 1.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.util.ListUtils;
import com.jalbevex.appvideo.util.LogUtil;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.adapter.ButtonAdapter;
import com.jalbevex.appvideo.adapter.OpenListAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.BaseObject;
import com.jalbevex.appvideo.model.ListFilter;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the XListView listener so pull-to-refresh and load-more from listView reach onRefresh
 * and onLoadMore; initListView registers this instance on the list.
 */
public class ListFilterFragment extends BaseFragment implements XListView.XListViewListener {

    FilterHolder holder;
    private Open baseObject;
    private boolean isHideBack = false;
    String title;

    /**
     * Shared result list: FilterLoader appends each page to it, reloadData clears it, and every
     * adapter built in initListView is handed this same instance.
     */
    List<Open> items = new ArrayList<Open>();
    private XListView.XListViewListener refreshListener;
    FilterLoader loader;
    HttpHandler httpHandler;
    /**
     * Parsed in onCreate and then read for every request URL and the summary text; option taps
     * write the chosen value back into it.
     */
    ListFilter filter;
    OpenListAdapter adapter;
    FrameLayout filterRoot;

    @ViewInject(R.id.filter_title)
    private TextView filterTitle;
    @ViewInject(R.id.filter_title_wrap)
    private ViewGroup filterTitleWrap;
    @ViewInject(R.id.titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.titlebar_left)
    private LinearLayout titleLeft;
    @ViewInject(R.id.page_ad)
    private FrameLayout adContainer;
    @ViewInject(R.id.list)
    XListView listView;

    private View rootView;


    private int pageSize = 20;
    /**
     * One-based page index sent with each request at pageSize items per page; reloadData sets it
     * back to 1 and onLoadMore increments it before requesting.
     */
    int page = 1;

    private boolean loaded = false;
    //广告开关
    private int barAd;
    private int listAd;

    private boolean showAd = false;

    //广告间隔时间和类型
    private int listAdTime;
    private int listAdType;

    //上次显示的时间
    private long listAdShowLastTime;

    private SharedPreferences prefs;
    Gson gson = new Gson();


    /**
     * The arguments are expected to carry the isHideBack flag and a Serializable Open under
     * baseObject whose key holds ListFilter JSON; onCreate reads both.
     */
    public static ListFilterFragment newInstance(Bundle args) {
        ListFilterFragment fragment = new ListFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any request still held when the fragment is destroyed. An exception thrown by
        // cancel is swallowed, and the reference is dropped either way.
        if (httpHandler != null) {
            try {
                httpHandler.cancel();
                httpHandler = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_list_filter, container, false);
        ViewUtils.inject(this, rootView);

        //读取配置
        prefs = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        // Ad settings come from the new_setting preferences, with defaults of barAd 1, listAd 0,
        // last show time 0, interval 240 and type 0 when a key is absent.
        barAd = prefs.getInt("setting_barAd", 1);
        listAd = prefs.getInt("setting_listAd", 0);
        listAdShowLastTime = prefs.getLong("setting_listAdShowLastTime", 0);
        listAdTime = prefs.getInt("setting_listAdTime", 240);
        listAdType = prefs.getInt("setting_listAdType", 0);

        //初始化Holder和Loader
        loader = new FilterLoader(getActivity(), http, handler);
        holder = new FilterHolder(getActivity(), rootView);

        // Posted instead of called directly, so the first reloadData runs after onCreateView has
        // returned the inflated root.
        handler.sendEmptyMessage(9);
        return rootView;

    }

    /**
     * Pull-to-refresh stops the header and reloads from page 1, then posts message 11, which
     * hides the footer.
     */
    @Override
    public void onRefresh() {
        holder.stopRefresh();
        holder.reloadData();
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything is inside one try. Missing arguments, a null baseObject or a key that does
        // not parse as ListFilter end it silently, leaving filter unset or only partly defaulted.
        try {
            isHideBack = getArguments().getBoolean("isHideBack");
            this.baseObject = (Open) getArguments().getSerializable("baseObject");
            this.filter = gson.fromJson(baseObject.getKey(), ListFilter.class);
            // Empty area, tag and year become 全部 and an empty sort becomes 最新, so bindFilterBar
            // can compare each field against 全部.
            this.filter.setArea(ListUtils.isEmpty(this.filter.getArea()) ? "全部" : this.filter.getArea());
            this.filter.setSort(ListUtils.isEmpty(this.filter.getSort()) ? "最新" : this.filter.getSort());
            this.filter.setTag(ListUtils.isEmpty(this.filter.getTag()) ? "全部" : this.filter.getTag());
            this.filter.setYear(ListUtils.isEmpty(this.filter.getYear()) ? "全部" : this.filter.getYear());
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.titlebar_close)
    public void onCloseClick(View view) {
        getActivity().finish();
    }

    /**
     * View helper built on BaseEditBar; a tap on the inherited emptyView or errorView restarts
     * loading from page 1.
     */
    class FilterHolder extends BaseEditBar {
        public FilterHolder(Context context, View view) {
            super(context, view);
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadData();
                }
            });
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadData();
                }
            });
        }

        @Override
        public void dispatchMessage(int message) {
            // Receives every handler message except 9. Code 11 hides the list footer, 12 ends the
            // load-more state, and any other code is ignored.
            if (message == 11) {
                holder.hideFooter();
            } else if (message == 12) {
                holder.stopLoadMore();
            }
        }

        //收起筛选器
        public void initFilterBar() {
            // Collapses the panel: the summary row animates back to 34dp and the option panel to
            // zero height. updateFilterVisibility does the reverse.
            LogUtil.animateHeight(context, filterTitleWrap, LogUtil.dip2px(context, 34), null);
            LogUtil.animateHeight(context, filterRoot, 0, null);
        }


        public void bindFilterBar() {
            try {
                //titleWrap
                titleText.setText(title);
                // The summary lists only the fields that narrow the list, then always the sort.
                // For example, area 全部, tag X, year 2019 and sort 最新 join to X-2019-最新.
                ArrayList<String> items = new ArrayList<String>();
                if (!filter.getArea().equals("全部")) {
                    items.add(filter.getArea());
                }
                if (!filter.getTag().equals("全部")) {
                    items.add(filter.getTag());
                }
                if (!filter.getYear().equals("全部")) {
                    items.add(filter.getYear());
                }
                items.add(filter.getSort());
                filterTitle.setText(ListUtils.join(items, "-"));

                // A tap on the summary row opens the option panel.
                filterTitleWrap.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateFilterVisibility();
                    }
                });

                //filterRoot
                if (filterRoot == null) {
                    // Option rows are built only on the first call, while filterRoot is still
                    // null. Later calls from option taps refresh only the summary, so the existing
                    // adapters keep their selection. filter_root is looked up on the hosting
                    // activity, which the context must be.
                    filterRoot = (FrameLayout) ((BaseActivity) context).findViewById(R.id.filter_root);
                    ViewGroup filterWrap = (ViewGroup) filterRoot.findViewById(R.id.filter_wrap);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The old children and adapters are cleared so the rows and the adapters list
                    // match one-for-one in FILTER_KEYS order.
                    filterWrap.removeAllViews();
                    adapters.clear();
                    for (int i = 0; i < FILTER_KEYS.length; i++) {
                        ArrayList<Open> options = filterMap.get(FILTER_KEYS[i]);
                        // A key gets a row only when filterMap holds a non-empty option list for
                        // it; other keys are skipped.
                        if (options != null && options.size() > 0) {
                            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.view_list_filter_select, null);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            recyclerView.setLayoutManager(layoutManager);
                            ButtonAdapter adapter = new ButtonAdapter(context, options);
                            adapters.add(adapter);
                            adapter.setItemLayout(R.layout.item_filter_btn);
                            adapter.setCurBackgroundRes(R.drawable.background_btn_pressed);
                            adapter.setSelectorRes(R.drawable.background_none);
                            adapter.setOnItemClickListener(new ButtonAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View itemView, int position) {
                                    // Single choice within a row: every option is unmarked, the
                                    // tapped one is marked, and the row is redrawn.
                                    for (int j = 0; j < options.size(); j++) {
                                        options.get(j).setCurrent(false);
                                    }
                                    options.get(position).setCurrent(true);
                                    adapter.notifyDataSetChanged();
                                    // The tapped option's text becomes the filter value for its
                                    // key, and the title text is refreshed to match.
                                    Open option = options.get(position);
                                    if (option.getKey().equals("area")) {
                                        filter.setArea(option.getTxt());
                                    } else if (option.getKey().equals("tag")) {
                                        filter.setTag(option.getTxt());
                                    } else if (option.getKey().equals("year")) {
                                        filter.setYear(option.getTxt());
                                    } else if (option.getKey().equals("sort")) {
                                        filter.setSort(option.getTxt());
                                    }
                                    // Order matters. The summary shows the new value first, then
                                    // the panel collapses, then reloadData clears the list and
                                    // requests page 1 under the updated filter.
                                    bindFilterBar();

                                    initFilterBar();
                                    reloadData();
                                }
                            });
                            recyclerView.setAdapter(adapter);
                            filterWrap.addView(recyclerView);


                            // The height is read after layout through post. Each row's post stores
                            // the height of the whole wrap, so the last one to run sets the height
                            // the panel opens to.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    filterHeight = filterWrap.getHeight();
                                }
                            });
                        }
                    }
                }


            } catch (Exception e) {
                // Any exception along the way, such as an unset filter or a missing filter_root,
                // is only logged; the bar keeps whatever was set up before it.
                LogUtil.log(e.getMessage());
            }
        }

        /**
         * Runs on every reloadData, so listView is reconfigured and gets a new OpenListAdapter
         * over items each time.
         */
        public void initListView() {
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            refreshListener = ListFilterFragment.this;
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(refreshListener);
            listView.setScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Forwards each scroll-state change to whichever adapter is current at that
                    // moment.
                    adapter.setScrollState(scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            try {
                adapter = new OpenListAdapter(getActivity(), items, showAd);
                adapter.setOnItemClickListener(new OpenListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Open open, int position) {
                        // Ad rows ignore taps; any other row opens DetailActivity with the tapped
                        // Open passed as baseObject.
                        if (!open.isAd()) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("baseObject", open);
                            getActivity().startActivity(intent);
                        }
                    }
                });
                listView.setAdapter(adapter);
            } catch (Exception e) {

            }


        }

        /**
         * Shared entry point for message 9, pull-to-refresh, empty and error taps, and option
         * taps.
         */
        public void reloadData() {
            page = 1;
            items.clear();
            // INVISIBLE hides the back area but keeps its space in the title bar.
            if (isHideBack) {
                titleLeft.setVisibility(View.INVISIBLE);
            } else {
                titleLeft.setVisibility(View.VISIBLE);
            }
            holder.hideFooter();
            // Items were cleared above, so page 1 replaces them instead of being appended. Editing
            // is enabled only when something is listed, and the spinner shows only on an empty
            // list.
            holder.setEditEnable(items.size() > 0);

            if (items.size() == 0) {
                holder.showLoading();
            } else {
                holder.hideLoading();
            }

            // A request still held is cancelled before httpHandler is replaced, so only the newest
            // page-1 request stays tracked.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            initListView();

            // Passes code 12, the same code dispatchMessage maps to stopLoadMore, along with a URL
            // built from the filter, page 1 and pageSize 20, and Open as the item type.
            httpHandler = loader.load(12, StringUtils.buildFilterUrl(filter, String.valueOf(page), "" + pageSize), null, Open.class);
            // The ad container is hidden again after every reload.
            hideAd();
        }

        //展开筛选器
        public void updateFilterVisibility() {
            // Opens the panel: the summary row shrinks to zero and the panel grows to
            // filterHeight, which stays 0 until a row's post has run.
            LogUtil.animateHeight(context, filterTitleWrap, 0, null);
            LogUtil.animateHeight(context, filterRoot, filterHeight, null);
        }

        public void stopRefresh() {
            listView.stopRefresh();
        }

        public void stopLoadMore() {
            listView.stopLoadMore();
        }

        public void hideFooter() {
            listView.hideFooter();
        }

        /**
         * Measured height of the option wrap, written by the post callbacks in bindFilterBar.
         */
        int filterHeight;
        /**
         * One ButtonAdapter per row that was built, in FILTER_KEYS order, with empty keys skipped.
         */
        ArrayList<ButtonAdapter> adapters = new ArrayList<ButtonAdapter>();
    }

    /**
     * Requests the next page, which the loader appends to items, then posts message 12, which ends
     * the load-more state.
     */
    @Override
    public void onLoadMore() {
        // For example, after the first page has loaded, the first load-more requests page 2 under
        // the same filter.
        page++;
        httpHandler = loader.load(12, StringUtils.buildFilterUrl(filter, String.valueOf(page), "" + pageSize), null, Open.class);
        // Posted as soon as the request starts, not when it finishes, so the load-more indicator
        // stops without waiting for the response.
        handler.sendEmptyMessage(12);
    }

    //隐藏广告
    public void hideAd() {
        if (barAd > 0) {

        }
        // The container is hidden whatever value barAd holds.
        adContainer.setVisibility(View.GONE);
    }

    /*
     * 解析options
     */
    public ArrayList<Open> parseOptions(String key, JSONArray items) {
        // Turns a JSON array of labels into options for one key. An option is marked current when
        // its text equals the filter's present value for that key; for example, key year with
        // items 2020 and 2019 under filter year 2019 marks the second. The filter must already be
        // parsed.
        ArrayList<Open> options = new ArrayList<Open>();
        for (int i = 0; i < items.length(); i++) {
            Open open = new Open();
            open.setTxt(items.optString(i));
            open.setKey(key);
            open.setCurrent(items.optString(i).equals(BaseObject.getValueByKey(filter, key)));
            options.add(open);
        }
        return options;
    }

    /**
     * Loader whose addItems appends every received Open to the fragment's items.
     */
    class FilterLoader extends BaseLoader {
        public FilterLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        @Override
        public void addItems(List<Open> items) {
            for (Open item : items) {
                // The parameter shadows the field, so the outer list is reached through
                // ListFilterFragment.this.
                ListFilterFragment.this.items.add(item);
            }
        }


    }

    //区域、剧情、年代、排序
    String[] FILTER_KEYS = new String[]{"area", "tag", "year", "sort"};
    /**
     * Option lists keyed by filter key; bindFilterBar reads it once when building the rows.
     */
    Map<String, ArrayList<Open>> filterMap = new HashMap<String, ArrayList<Open>>();

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the fragment; message 9 reloads and every other code goes to holder.dispatchMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                holder.reloadData();
            } else {
                holder.dispatchMessage(msg.what);
            }
        }
    };

}
