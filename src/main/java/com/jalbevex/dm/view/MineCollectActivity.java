/*
 * The "my collections" list. loadData reads the collected items from the local database and
 * resolves a PageState holding them, or an empty-result state. onListLoaded then asks the server
 * for fresh arg1 values of the same items, merges them into the rows, and inserts ads. A
 * CollectEvent from the event bus reloads the page when something is collected and removes the row
 * in place when something is uncollected. The title-bar button clears every collection after
 * confirmation and reloads.
 */
package com.jalbevex.dm.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.ad.AdUtils;
import com.jalbevex.dm.ad.ListAdControl;
import com.jalbevex.dm.model.Open;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wjk2813.base.event.EventUtils;
import com.wjk2813.base.widget.LoaderLayout;

import app.base.core.net.ApiClient;
import app.base.core.net.PageState;
import app.base.core.ui.BaseActivity;
import app.base.core.ui.BaseListActivity;
import app.base.core.util.ListUtils;
import app.client.core.adapter.OpenListAdapter;
import app.client.core.event.CollectEvent;
import app.client.core.util.DbHelper;
import app.client.core.util.DialogHelper;
import app.client.core.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

public class MineCollectActivity extends BaseListActivity {
    @BindView(R.id.ad_wrap)
    public ViewGroup mAdWrap;
    /**
     * Created in initView from the adapter's list. onListLoaded uses it, so initView must have run
     * before the first list load.
     */
    public ListAdControl adControl;

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_home;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return findViewById(R.id.swipeRefresh_list);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    public f.d.a.a.a.b_2 createAdapter() {
        // The adapter is given dataList itself, so changes made to dataList followed by
        // notifyDataSetChanged show up in the rows.
        return new OpenListAdapter((List) dataList);
    }

    @Override
    public Deferred loadData(int requestID) {
        Deferred d = new DeferredObject<>();
        ArrayList<Open> arrayList = DbHelper.getCollects();
        PageState state;

        // A non-empty result carries the list with code 12. An empty one carries only code 13.
        if (arrayList.size() > 0) {
            state = new PageState(12, null);
            state.setList(arrayList);
        } else {
            state = new PageState(13, null);
        }
        
        d.resolve(state);
        return d;
    }

    @Override
    public void onListLoaded(final int requestID, PageState resp) {
        // The refresh request runs asynchronously. The ad is added to the list straight away, and
        // the rows are redrawn when the ad deferred is done.
        requestSearch();
        adControl.addAdToList();
        adControl.getAdDeferred().done(new DoneCallback() {
            @Override
            public void onDone(Object o) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Static helper that restarts the page load for the given activity. The clear-dialog callback
     * calls it.
     */
    public static void reloadPage(final MineCollectActivity activity) {
        activity.initPage();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // The full list comes from the local database in one read, so there is nothing more to
        // page in.
        return false;
    }

    @Override
    public LoaderLayout getLoaderLayout() {
        return (LoaderLayout) findViewById(R.id.page_loader);
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return (SmartRefreshLayout) findViewById(R.id.swipeRefresh);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageButton backBtn = (ImageButton) findViewById(R.id.title_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ImageButton cleanBtn = (ImageButton) findViewById(R.id.title_right);
        cleanBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_delete_white_24dp));
        cleanBtn.setVisibility(View.VISIBLE);
        // The right title button becomes a delete button. On confirmation it calls
        // DbHelper.deleteCollect(0) and then reloads the list from the database.
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showClearCollectDialog(((BaseActivity) mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DbHelper.deleteCollect(0);
                        MineCollectActivity.reloadPage(MineCollectActivity.this);
                    }
                });
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_collect));
        // Registers for event-bus posts so onCollect is called.
        EventUtils.getInstance().register(mContext);
        AdUtils.getInstance().initBanner((BaseActivity) mContext, mAdWrap);

        // The ad controller is built on the result of adapter.q() and starts loading its ad here,
        // ahead of the first onListLoaded.
        adControl = new ListAdControl(mContext, (ArrayList) adapter.q());
        adControl.loadAd();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_collect;
    }

    /**
     * A null vod is ignored. A newly collected item triggers a full reload, because the event
     * alone is not used to build a row. An uncollected item is looked up by its id and removed in
     * place, with no database read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollect(CollectEvent event) {
        if (event.getVod() != null) {
            if (event.getVod().isCollect()) {
                initPage();
            } else {
                if (dataList != null && dataList.size() > 0){
                    Open toRemove = Open.getOpenByKey((ArrayList) dataList, event.getVod().getVodId());
                    if (toRemove != null) {
                        dataList.remove(toRemove);
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        }
    }

    /**
     * Copies fresh arg1 values from a server result onto rows with the same key. Nothing happens
     * if either list is empty. Example: a row with key 5 and arg1 "A" and a server item with key 5
     * and arg1 "B" give the row "B" and mark it new. If the server value is "全集", the row still
     * takes it but is not marked new. If two rows share a key, the later row in the map wins and
     * only that one is updated.
     */
    public void mergeArg1(final ArrayList<Open> data) {
        if (dataList != null && dataList.size() > 0 && data != null && data.size() > 0) {
            Map<Integer, Open> oldDatas = new ConcurrentHashMap<>();
            for (int i = 0; i < dataList.size(); i++) {
                oldDatas.put(((Open) dataList.get(i)).getKey(), (Open) dataList.get(i));
            }

            for (Open item: data) {
                Open old = oldDatas.get(item.getKey());
                if (old != null && !old.getArg1().equals(item.getArg1())) {
                    old.setArg1(item.getArg1());
                    if (!item.getArg1().equals("全集")) {
                        old.setNew(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends every row key, comma-joined, as one search with type=id, an empty arg1 and pagesize
     * 200, then merges the reply through mergeArg1. An empty list sends no request.
     */
    public void requestSearch() {
        ArrayList<String> ids = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (Open open : (ArrayList<Open>) (ArrayList) dataList){
                ids.add(String.valueOf(open.getKey()));
            }

            String url = StringHelper.format("https://api.example/appdataV2/search.php?from=mumu&type=%s&key=%s&arg1=%s",
                    new String[]{"id", ListUtils.join(ids, ","), ""});
            url +=  "&pagesize=200" + ApiClient.getCommonParams();
            ApiClient.requestList(url, null, 1, Open.class).done(new DoneCallback() {
                @Override
                public void onDone(Object o) {
                    // The reply can arrive after the page was closed. In that case the list is
                    // left untouched.
                    if(mContext == null || mContext.isFinishing()){ // 关闭页面请求完成后不操作
                        return;
                    }
                    PageState dataArry = (PageState) o;
                    ArrayList<Open> arrayList = dataArry.getList();
                    mergeArg1(arrayList);
                }
            });
        }
    }
}
