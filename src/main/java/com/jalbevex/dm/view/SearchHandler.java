/*
 * Updates the search fragment from Handler messages. Codes 9 and 11 both rerun initPage. Code 12
 * shows the hot-search title and fills the result list. Success fills and shows the hint dropdown.
 * The empty, failure, exception and no-network codes hide that dropdown.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.LoaderModel;

import java.util.List;

class SearchHandler extends Handler{
	
	final SearchFragment fragment;

	SearchHandler(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
		case 9:
			fragment.viewModel.initPage();
			break;
		case 11:
			fragment.viewModel.initPage();
			break;
		case 12:
			fragment.viewModel.showPageContent();
			try {
				// The hot title is looked up inside historyHeader. If it is missing, the lookup or
				// cast fails and the error is caught, and the hot list below is still loaded.
				LinearLayout ll_search_hot_title = (LinearLayout) fragment.historyHeader.findViewById(R.id.search_hot_title);
				ll_search_hot_title.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			
			try {
				List hotList = (List) msg.obj;
				fragment.loader.setResults(hotList);
				fragment.resultAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case LoaderModel.LOAD_DATA_SUCCESS:
			// The hint list is made visible before its data is set, so a bad obj leaves it showing
			// the previous hints.
			fragment.hintList.setVisibility(View.VISIBLE);
			fragment.viewModel.showPageContent();
			try {
				List vodList = (List) msg.obj;
				fragment.loader.setHints(vodList);
				fragment.hintAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			
			break;
		case LoaderModel.LOAD_Wifi_EXCEPTION:
			fragment.hintList.setVisibility(View.GONE);
			break;
		case LoaderModel.LOAD_DATA_EMPTY:
			fragment.hintList.setVisibility(View.GONE);
			break;
		case LoaderModel.LOAD_DATA_FAILURE:
			fragment.hintList.setVisibility(View.GONE);
			break;
		case LoaderModel.LOAD_DATA_EXCEPTION:
			fragment.hintList.setVisibility(View.GONE);
			break;
		}
    }
}
