/*
 * Moves the vod detail fragment between states by Handler message. Code 9 reruns initPage, a
 * success takes the first Vod and binds the views, and the failure, exception and no-network codes
 * show the matching view.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Vod;

import java.util.List;

class VodHandler extends Handler{
	
	final VodFragment fragment;

	VodHandler(VodFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
		case 9:
			fragment.viewModel.initPage();
			break;
		case LoaderModel.LOAD_DATA_SUCCESS:
			List<Vod> voList = (List<Vod>) msg.obj;
			// Only element 0 is used. An empty list throws IndexOutOfBoundsException here, before
			// hasData is set.
			fragment.vod = voList.get(0);
			fragment.viewModel.setHasData(true);
			fragment.viewModel.showPageContent();
			fragment.viewModel.bindView();
			break;
		case LoaderModel.LOAD_DATA_FAILURE:
			fragment.viewModel.showFailure();
			break;
		case LoaderModel.LOAD_Wifi_EXCEPTION:
			fragment.viewModel.showWifi();
			break;
		case LoaderModel.LOAD_DATA_EXCEPTION:
			fragment.viewModel.showFailure();
			break;
		}
    }
}
