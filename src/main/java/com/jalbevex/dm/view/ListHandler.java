/*
 * Drives the list fragment from handler messages: 9 starts the first page, 11 refreshes from page
 * one, 12 loads the next page, and the loader's result codes update the view model. Requests go
 * through owner.loader with a search URL built from the fragment's category and page, and
 * owner.httpHandler holds the current one, which cases 11 and 12 cancel before starting a new
 * load. Successful pages are applied 500 ms later by ListUpdateRunnable, which also advances
 * owner.page.
 */
package com.jalbevex.dm.view;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Vod;

import java.util.List;

 class ListHandler extends Handler {
    final ListFragment owner;

    ListHandler(ListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;

            case 9:
                owner.viewModel.initPage();
                break;

            case LoaderModel.LOAD_DATA_SUCCESS:
                owner.viewModel.setHasData(true);
                int loadType = message.arg1;
                List items = (List) message.obj;
                // arg1 is treated as the load type: ListUpdateRunnable clears the old items only
                // when it is 11 and otherwise appends, and the 500 ms delay postpones applying
                // them.
                new Handler().postDelayed(
                        new ListUpdateRunnable(this, loadType, items),500
                        );
                break;

            case LoaderModel.LOAD_DATA_FAILURE:
                owner.viewModel.showFailure();
                owner.viewModel.stopLoading(message.arg1);
                break;

            case LoaderModel.LOAD_DATA_EXCEPTION:
                owner.viewModel.showFailure();
                owner.viewModel.stopLoading(message.arg1);
                break;

            case LoaderModel.LOAD_Wifi_EXCEPTION:
                owner.viewModel.showWifi();
                owner.viewModel.stopLoading(message.arg1);
                break;

            case LoaderModel.LOAD_DATA_EMPTY:
                owner.viewModel.showEmpty();
                owner.viewModel.stopLoading(message.arg1);
                break;
            case LoaderModel.LOAD_DATA_NOMORE:
                new Handler().postDelayed(
                        new ListDelayedRunnable(this),501
                );
                break;

            case 11:
                // Refresh always requests page 1, so the URL below carries page=1; on success
                // ListUpdateRunnable sets page to 2.
                owner.page = 1;
                if (owner.httpHandler != null)
                    owner.httpHandler.cancel();
                owner.viewModel.stopLoadMore();
                owner.httpHandler = owner.loader.LoadData(
                        11,
                        StringUtil
                                .format("http://data.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                                        new String[]{owner.cate.getCateType(), Uri.encode(owner.cate.getCateKey()),
                                                String.valueOf(owner.page), "20"}), null, Vod.class);
                break;

            case 12:
                owner.checkListAd();
                if (owner.httpHandler != null)
                    owner.httpHandler.cancel();
                // Load more requests owner.page as it stands, which is the next unloaded page; the
                // counter moves only when a result is applied, so a failed load asks for the same
                // page again.
                owner.viewModel.stopRefresh();
                owner.httpHandler = owner.loader.LoadData(
                        12,
                        StringUtil
                                .format("http://data.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                                        new String[]{owner.cate.getCateType(), Uri.encode(owner.cate.getCateKey()),
                                                String.valueOf(owner.page), "20"}), null, Vod.class);
                break;
        }
    }
}
