/*
 * Lists the viewing history kept in HistoryStore, with a banner ad and list ads, and refreshes
 * each entry's arg1 from the server. loadData wraps HistoryStore.getList in a LoadResult.
 * onListLoaded then asks the search endpoint about every listed key and runs mergeUpdates on the
 * reply, which changes entries in dataList in place and redraws the adapter. A clear button
 * empties the store after confirmation and reruns initPage. Paging is off because the whole
 * history comes back in one load.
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

import com.app.main.adapter.OpenListAdapter;
import com.app.main.util.DialogHelper;
import com.app.main.util.FormatUtils;
import com.app.main.util.HistoryStore;
import com.jalbevex.dm.R;
import com.lib.base.activity.BaseActivity;
import com.lib.base.activity.BaseListActivity;
import com.lib.base.net.Api;
import com.lib.base.net.LoadResult;
import com.lib.base.util.StringUtils;
import com.jalbevex.dm.ad.AdUtils;
import com.jalbevex.dm.ad.ListAdControl;
import com.jalbevex.dm.model.Open;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wjk2813.base.widget.LoaderLayout;

import f.d.a.a.a.b_2;
import j.b.c_2;
import j.b.d_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MineHistoryActivity extends BaseListActivity {
    @BindView(2131230803)
    public ViewGroup mAdWrap;
    /**
     * Built in initView over the adapter's list. onListLoaded uses it, so initView must have run
     * first.
     */
    public ListAdControl adControl;

    /**
     * Static wrapper so the dialog listener inside initView can rerun initPage on this activity.
     */
    public static void reinitPage(MineHistoryActivity activity) {
        activity.initPage();
    }

    @Override
    public int getLayoutId() {
        return 2131427364;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 返回按钮
        ImageButton backBtn = findViewById(2131230839);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }


        // 清空按钮
        ImageButton iconBtn = findViewById(2131231719);
        iconBtn.setImageDrawable(mContext.getResources().getDrawable(2131558406));
        iconBtn.setVisibility(View.VISIBLE);
        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.confirmClear((BaseActivity) mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only from the confirm dialog's button. After the store call,
                        // reinitPage reloads the page so the emptied history is shown.
                        HistoryStore.clear(0);
                        reinitPage(MineHistoryActivity.this);
                    }
                });
            }
        });

        // 标题文本
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(2131689711));

        AdUtils.getInstance().initBanner((BaseActivity) mContext, mAdWrap);

        adControl = new ListAdControl(mContext, (ArrayList) adapter.q());
        adControl.loadAd();
    }

    @Override
    public void onListLoaded(int requestCode, LoadResult result) {
        // Called first so the update request covers the entries just loaded. Ads are then added to
        // the list, and the onDone handler on the ad deferred redraws the adapter.
        loadHistoryData();
        adControl.addAdToList();
        adControl.getAdDeferred().c(new d_2() {
            @Override
            public void onDone(Object output) {
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public b_2 createAdapter() {
        OpenListAdapter mOpenListAdapter = new OpenListAdapter((List) this.dataList);
        mOpenListAdapter.h0(true);
        return mOpenListAdapter;
    }

    @Override
    public int getItemLayoutId() {
        return 2131427399;
    }

    @Override
    public LoaderLayout getLoaderLayout() {
        return findViewById(2131231583);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return findViewById(2131231711);
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return findViewById(2131231712);
    }

    @Override
    public c_2 loadData(int requestCode) {
        // The store is read on the calling thread, and the result is handed to g on a new deferred
        // before that deferred is returned.
        c_2 deferred = new j.b.h.c_2<>();
        LoadResult result;
        // The list is attached only when it has entries. Example: three saved items give status 12
        // carrying those items, while an empty store gives status 13 with no list.
        ArrayList data = HistoryStore.getList();
        // 有记录时状态为 12，否则为 13
        if (data.size() > 0) {
            result = new LoadResult(12, null);
            result.setList(data);
        } else {
            result = new LoadResult(13, null);
        }
        deferred.g(result);
        return deferred;
    }

    //合并拉取到的更新状态
    public void mergeUpdates(ArrayList<Open> opens) {
        // Nothing happens when either list is null or empty, not even a redraw.
        if (this.dataList == null || this.dataList.size() <= 0 || opens == null || opens.size() <= 0) {
            return;
        }
        // Indexes the shown entries by key. The map holds the list's own Open objects, so changing
        // them below changes dataList. When two entries share a key, the later one wins and only
        // it is updated.
        Map map = new ConcurrentHashMap();
        for (int i = 0; i < this.dataList.size(); i++) {
            map.put(((Open) this.dataList.get(i)).getKey(), (Open) this.dataList.get(i));
        }
        Iterator iterator = opens.iterator();
        while (iterator.hasNext()) {
            Open open = (Open) iterator.next();
            Open obj = (Open) map.get(open.getKey());
            // Only a matching key whose arg1 differs counts. Example: shown arg1 'Ep 10' and
            // fetched 'Ep 11' give arg1 'Ep 11' plus the new flag. A fetched '全集' still replaces
            // arg1 but sets no flag. Equal values change nothing.
            if (obj != null && !obj.getArg1().equals(open.getArg1())) {
                obj.setArg1(open.getArg1());
                if (!open.getArg1().equals("全集")) {
                    obj.setNew(true);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    public void loadHistoryData() {
        StringBuffer stringBuffer;
        ArrayList ids = new ArrayList();
        // With no entries there is nothing to ask about, so no request is sent.
        if (this.dataList == null || this.dataList.size() <= 0) {
            return;
        } else {
            for (Open open : (ArrayList<Open>) (ArrayList) this.dataList) {
                // Keys are joined with commas into the key parameter. Example: keys 3 and 7 give
                // key=3,7, with type=id and an empty arg1.
                ids.add(String.valueOf(open.getKey()));
            }
            stringBuffer = new StringBuffer(FormatUtils.format("https://api.example/appdataV2/search.php?from=mumu&type=%s&key=%s&arg1=%s", new String[]{"id", StringUtils.join(ids, ","), ""}));
            stringBuffer.append("&pagesize=200");
            stringBuffer.append(Api.getCommonParams());
            Api.request(stringBuffer.toString(), null, 1, Open.class).c(new d_2() {
                @Override
                public void onDone(Object output) {
                    // The reply is dropped if the activity is gone or closing, so mergeUpdates
                    // never touches a closed screen's list.
                    if (mContext == null || mContext.isFinishing()) {
                        return;
                    }
                    LoadResult result = (LoadResult) output;
                    ArrayList data = result.getList();
                    if (data != null && data.size() > 0) {
                        mergeUpdates(data);
                    }
                }
            });
            return;
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Off because loadData returns the whole stored history at once.
        return false;
    }
}
