/*
 * Handler that moves the category fragment between states by message code. Code 9 reruns initPage,
 * a success stores the Open list on the loader and builds the list view, and the failure,
 * exception and no-network codes show the matching error view.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;

import java.util.List;

class CateHandler extends Handler{

	final CateFragment fragment;

	CateHandler(CateFragment fragment) {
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
			fragment.viewModel.showPageContent();
			fragment.viewModel.setHasData(true);
			try {
				// If msg.obj is not a List, the cast throws and the catch prints the error. The
				// content view and hasData were already set above by then.
				List<Open> opList = (List<Open>) msg.obj;
				fragment.loader.setOpenList(opList);
				fragment.viewModel.initRecyclerView();
			} catch (Exception e) {
				e.printStackTrace();
			}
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
