/*
 * Shows a paged list of items for one category or search, taken from a Serializable Open passed in
 * the arguments. onCreate reads the back-button and title-bar flags and the title; onCreateView
 * reads ad settings, builds a ListLoader and ListHolder sharing the handler, and posts message 9
 * to start the first load. Each request URL is formatted from the Open's key, arg1 and arg2 plus
 * the page and pageSize. ListLoader appends results into the shared items list. Pull-to-refresh
 * resets the page and list before reloading, while load-more increments the page and requests
 * again.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.adapter.OpenListAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the XListView listener that initListView registers, so pull gestures
 * reach onRefresh and onLoadMore.
 */
public class ListFragment extends BaseFragment implements XListView.XListViewListener {

    ListLoader loader;
    ListHolder holder;

    Open baseObject;
    private boolean isHideBack = false;
    private boolean isHideTitleBar = false;
    private String title;

    /**
     * Shared result list that ListLoader appends to and each adapter built in initListView is
     * given; only onRefresh clears it.
     */
    List<Open> items = new ArrayList<Open>();
    OpenListAdapter adapter;
    private XListView.XListViewListener refreshListener;
    HttpHandler httpHandler;

    @ViewInject(R.id.page_ad)
    private FrameLayout adContainer;
    @ViewInject(R.id.titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.titlebar_left)
    private LinearLayout titleLeft;
    @ViewInject(R.id.titlebar_wrap)
    private ViewGroup titleWrap;
    @ViewInject(R.id.list)
    XListView listView;

    private View rootView;


    private int pageSize = 20;
    /**
     * One-based page number; onRefresh sets it to 1 and onLoadMore increments it before each
     * request.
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


    /**
     * The arguments are read in onCreate: the isHideBack and isHideTitleBar flags and a
     * Serializable Open under baseObject.
     */
    public static ListFragment newInstance(Bundle args) {
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a request still held when the fragment is destroyed; an exception from cancel is
        // ignored and the reference is dropped.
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
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ViewUtils.inject(this, rootView);

        //读取配置
        prefs = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        // When a key is absent the defaults are barAd 1, listAd 0, last show time 0, interval 240
        // and type 0.
        barAd = prefs.getInt("setting_barAd", 1);
        listAd = prefs.getInt("setting_listAd", 0);
        listAdShowLastTime = prefs.getLong("setting_listAdShowLastTime", 0);
        listAdTime = prefs.getInt("setting_listAdTime", 240);
        listAdType = prefs.getInt("setting_listAdType", 0);

        //初始化Holder和Loader
        loader = new ListLoader(getActivity(), http, handler);
        holder = new ListHolder(getActivity(), rootView);

        // Posted so the first load runs on a later looper pass, after the view has been returned.
        handler.sendEmptyMessage(9);
        return rootView;

    }

    /**
     * Pull-to-refresh stops the header and reloads from page 1 into an emptied list, then posts
     * message 11, which hides the footer.
     */
    @Override
    public void onRefresh() {
        // ListHolder.reloadData does not reset paging itself, so page and items are reset here
        // first and the new page 1 replaces the old results.
        page = 1;
        items.clear();
        holder.stopRefresh();
        holder.reloadData();
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading arguments resets only isHideBack; a flag or baseObject read
        // before the failure keeps its value.
        try {
            isHideBack = getArguments().getBoolean("isHideBack");
            isHideTitleBar = getArguments().getBoolean("isHideTitleBar");
            this.baseObject = (Open) getArguments().getSerializable("baseObject");
        } catch (Exception e) {
            isHideBack = false;
        }
        // The title falls back to an empty string when no baseObject arrived.
        title = this.baseObject != null ? this.baseObject.getTxt() : "";
    }

    @OnClick(R.id.titlebar_close)
    public void onCloseClick(View view) {
        getActivity().finish();
    }

    /**
     * View helper built on BaseEditBar; a tap on emptyView or errorView reloads with whatever page
     * and items currently hold.
     */
    class ListHolder extends BaseEditBar {
        public ListHolder(Context context, View view) {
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
            // Code 11 hides the footer, 12 ends the load-more state, and any other code is
            // ignored.
            if (message == 11) {
                holder.hideFooter();
            } else if (message == 12) {
                holder.stopLoadMore();
            }
        }

        /**
         * Called from every reloadData, so listView is reset and gets a new OpenListAdapter over
         * items each time.
         */
        public void initListView() {
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            refreshListener = ListFragment.this;
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(refreshListener);
            try {
                adapter = new OpenListAdapter(getActivity(), items, showAd);
                adapter.setOnItemClickListener(new OpenListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Open open, int position) {
                        // Ad rows ignore taps; any other row opens DetailActivity with the tapped
                        // Open as baseObject.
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

        public void reloadData() {
            titleText.setText(title);
            // INVISIBLE hides the back area but keeps its space, whereas GONE below drops the
            // whole title bar from the layout.
            if (isHideBack) {
                titleLeft.setVisibility(View.INVISIBLE);
            } else {
                titleLeft.setVisibility(View.VISIBLE);
            }
            if (isHideTitleBar) {
                titleWrap.setVisibility(View.GONE);
            } else {
                titleWrap.setVisibility(View.VISIBLE);
            }
            holder.hideFooter();
            // Unlike a refresh, items may still hold results here, for example after an error tap;
            // then editing is enabled and the spinner hidden.
            holder.setEditEnable(items.size() > 0);

            if (items.size() == 0) {
                holder.showLoading();
            } else {
                holder.hideLoading();
            }

            // A request still held is cancelled before httpHandler is replaced by the new one.
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            initListView();
            // The URL fills type from the key, key from arg1, then page, pageSize and arg2. For
            // example, on page 3 it sends page 3 with pagesize 20. Code 12 matches the message
            // dispatchMessage maps to stopLoadMore.
            httpHandler = loader.load(12, StringUtils.format("http://data.video.example/appdata/search.php?from=google&type=%s&key=%s&page=%s&pagesize=%s&arg1=%s", new String[]{baseObject.getKey(), baseObject.getArg1(), String.valueOf(page), "" + pageSize, String.valueOf(baseObject.getArg2())}), null, Open.class);
            hideAd();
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
    }

    /**
     * Requests the next page, which the loader appends to items, then posts message 12, which ends
     * the load-more state.
     */
    @Override
    public void onLoadMore() {
        // Moves to the next page and requests it with the same type, key and arg values as the
        // first load.
        page++;
        httpHandler = loader.load(12, StringUtils.format("http://data.video.example/appdata/search.php?from=google&type=%s&key=%s&page=%s&pagesize=%s&arg1=%s", new String[]{baseObject.getKey(), baseObject.getArg1(), String.valueOf(page), "" + pageSize, String.valueOf(baseObject.getArg2())}), null, Open.class);
        // Posted right after the request starts, so the load-more indicator stops without waiting
        // for the response.
        handler.sendEmptyMessage(12);
    }

    //隐藏广告
    public void hideAd() {
        if (barAd > 0) {

        }
        // The container is hidden whatever barAd holds.
        adContainer.setVisibility(View.GONE);
    }


    /**
     * Loader whose addItems appends every received Open to the fragment's items; the parameter
     * shadows that field, hence ListFragment.this.
     */
    class ListLoader extends BaseLoader {
        public ListLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        @Override
        public void addItems(List<Open> items) {
            for (Open item : items) {
                ListFragment.this.items.add(item);
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; message 9 triggers reloadData
     * and any other code goes to holder.dispatchMessage.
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
