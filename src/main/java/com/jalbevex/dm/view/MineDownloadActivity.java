/*
 * The "my downloads" list. loadData reads the downloaded items from the local database in the same
 * empty/non-empty form as the collections page. onListLoaded then loads the individual download
 * records and writes each item's download count into its arg1 label before inserting ads. A
 * DownloadEvent from the event bus keeps the rows and counts in sync. Storage permission is
 * demanded before the page is used, and the page reuses the collections layout.
 */
package com.jalbevex.dm.view;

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
import com.jalbevex.dm.base.BaseApplication;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Play;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wjk2813.base.event.EventUtils;
import com.wjk2813.base.widget.LoaderLayout;

import app.base.core.net.PageState;
import app.base.core.ui.BaseActivity;
import app.base.core.ui.BaseListActivity;
import app.client.core.adapter.OpenListAdapter;
import app.client.core.event.DownloadEvent;
import app.client.core.util.DbHelper;
import app.client.core.util.DialogHelper;
import app.client.core.util.DownloadHelper;
import app.client.core.util.PageRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

/**
 * 我的下载
 */
public class MineDownloadActivity extends BaseListActivity {
    /**
     * Download records from DbHelper.getDownloads(0), replaced as a whole on each reloadDownloads
     * call.
     */
    public ArrayList<Play> downloads = new ArrayList<>();
    @BindView(R.id.ad_wrap)
    public ViewGroup mAdWrap;
    public ListAdControl adControl;

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_mine_download;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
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
        // A row tap opens the detail page for the item's key. The download button opens the
        // download dialog with that item's play list.
        OpenListAdapter adapter = new OpenListAdapter((List) dataList);
        adapter.setOnOpenClickListener(new OpenListAdapter.OnOpenClickListener (){
            @Override
            public void onOpenClick(Open open) {
                PageRouter.toDetail(mContext,
                        Integer.valueOf(open.getKey()), open.getTxt());
            }
        });

        adapter.setOnDownloadClickListener(new OpenListAdapter.OnOpenClickListener() {
            @Override
            public void onOpenClick(Open open) {
                int key = Integer.valueOf(open.getKey());
                DialogHelper.showDownloadDialog((BaseActivity)mContext,
                        key, (ArrayList) DownloadHelper.getPlayList((BaseActivity)mContext, key));
            }
        });
        return adapter;
    }

    @Override
    public LoaderLayout getLoaderLayout() {
        return (LoaderLayout) findViewById(R.id.page_loader);
    }

    @Override
    public Deferred loadData(int requestID) {
        Deferred d = new DeferredObject<>();

        ArrayList<Open> arrayList = DbHelper.getDownloadOpens();
        PageState state;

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
        // Counts are written into the rows before the ad is added to the list.
        reloadDownloads();
        adControl.addAdToList();
        adControl.getAdDeferred().done(new DoneCallback() {
            @Override
            public void onDone(Object o) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void reloadDownloads() {
        // Reads the records again and recomputes every row's count label from them.
        downloads = DbHelper.getDownloads(0);
        updateDownloadCounts(downloads);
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
        cleanBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_watch_later_24dp));
        cleanBtn.setVisibility(View.VISIBLE);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar button opens the download dialog with id 0 and a null list, which
                // is not tied to any row.
                DialogHelper.showDownloadDialog(
                        (BaseActivity) mContext, 0, null);
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_download));
        EventUtils.getInstance().register(mContext);
        AdUtils.getInstance().initBanner((BaseActivity) mContext, mAdWrap);

        adControl = new ListAdControl(mContext, (ArrayList) adapter.q());
        adControl.loadAd();
    }

    @Override
    public int getLayoutId() {
        // Reuses the collections layout, which provides the same ids this page looks up.
        return R.layout.activity_mine_collect;
    }

    @Override
    public boolean getIsForceNeedPermissions() { // 前往下载页面强制操作权限申请
        return true;
    }

    @Override
    public String[] getRequestPermissions() {
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /**
     * Event types by their number: type 1 reloads the whole page if the item has no row, otherwise
     * it only refreshes counts. Type 2 reloads if the item has no row, otherwise it removes the
     * row and then refreshes counts. Type 3 refreshes counts only for an item already listed. Any
     * other type is ignored.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        int vodId = event.getVodId();
        Open open = Open.getOpenByKey((ArrayList) dataList, vodId);
        if(event.getType() == 1) {
            if(open == null) {
                initPage();
                return;
            }
        } else if (event.getType() == 2) {
            if(open == null) {
                initPage();
                return;
            }
            dataList.remove(open);
            adapter.notifyDataSetChanged();
        } else if (event.getType() == 3) {
            if (open == null) return;
        } else {
            return;
        }
        reloadDownloads();
    }

    /**
     * Tallies the records per vod id, then labels each row with the download_progress string
     * followed by its count, or an empty string if it has none. Example: records with vod ids [7,
     * 7, 9] give {7: 2, 9: 1}, so row 7 ends in "2" and row 8 gets "". If there are no rows or no
     * records, nothing is written and the old labels stay.
     */
    public void updateDownloadCounts(ArrayList<Play> downloads) {
        if (dataList != null && dataList.size() > 0 && downloads != null && downloads.size() > 0) {
            Map<Integer, Integer> counts = new ConcurrentHashMap<>();
            for (Play play : downloads) {
                Integer c = counts.get(play.getVodId());
                if (c == null) {
                    counts.put(play.getVodId(), 1);
                } else {
                    counts.put(play.getVodId(), c + 1);
                }
            }
            for (int i = 0; i < dataList.size(); i++) {
                Open open = (Open) dataList.get(i);
                Integer c = counts.get(open.getKey());
                String arg1 = "";
                if (c != null && c > 0) {
                    arg1 = BaseApplication.getInstance().getString(R.string.download_progress) + c;
                }
                // Every row's arg1 is overwritten here, so any earlier value in it is lost.
                open.setArg1(arg1);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
