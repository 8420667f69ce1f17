/*
 * Drives the recommend fragment from Handler messages. Code 2 moves the focus indicator, 9 reruns
 * initPage, 11 starts a fresh request, and the result codes update the view. On success, the JSON
 * body is split into focus, category and vod lists that are stored on the loader, and then the
 * adapter, header and category views are refreshed.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Vod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the recommend page from message codes. Codes 101, 103, 104 and 105 all end with
 * loadAfterDelay, so a pull refresh ends after both success and failure.
 */
class RecommendHandler extends Handler{
	
	final RecommendFragment fragment;

	RecommendHandler(RecommendFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
		case 2:
			fragment.viewModel.showFocusNav((Integer) msg.obj);
			break;
		case LoaderModel.LOAD_DATA_FAILURE:
			fragment.viewModel.showFailure();
			fragment.viewModel.loadAfterDelay();
			break;
		case 9:
			fragment.viewModel.initPage();
			break;
		case 11:
			// Only one recommend request runs at a time: the previous handle is cancelled before
			// LoadData replaces it.
			if (fragment.httpHandler != null)
				fragment.httpHandler.cancel();
			
			String url = StringUtil.format("http://api.example/appdata/recommend.php", new String[0]);
			fragment.httpHandler = fragment.loader.LoadData(url);
			break;
		case LoaderModel.LOAD_Wifi_EXCEPTION:
			fragment.viewModel.showWifi();
			fragment.viewModel.loadAfterDelay();
			break;
		case LoaderModel.LOAD_DATA_SUCCESS:
			fragment.viewModel.showPageContent();
			fragment.viewModel.setHasData(true);
			
			try {
				// msg.obj holds the raw response text. getJSONArray throws on a missing key, so if
				// any one of the three arrays is absent, all three setters are skipped.
				JSONObject jo = new JSONObject((String) msg.obj);
				
				JSONArray ja_focus = jo.getJSONArray("focus");
				JSONArray ja_cate = jo.getJSONArray("cate");
				JSONArray ja_vod = jo.getJSONArray("vod");
				
				fragment.loader.setFocusFragments(fragment.loader.parseJsonList(ja_focus, Open.class));
				fragment.loader.setCategoryItems(fragment.loader.parseJsonList(ja_cate, Open.class));
				fragment.loader.setRecommendList(fragment.loader.parseJsonList(ja_vod, Vod.class));
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// The adapter is notified even when parsing failed, so it redraws from whatever lists
			// the loader held before.
			fragment.listAdapter.notifyDataSetChanged();
			try {
				fragment.viewModel.initHeader();
				fragment.viewModel.initCategory();
			} catch (Exception e) {
			}
			fragment.viewModel.loadAfterDelay();
			break;
		case LoaderModel.LOAD_DATA_EXCEPTION:
			fragment.viewModel.showFailure();
			fragment.viewModel.loadAfterDelay();
			break;
		}
    }
}
