package com.jalbevex.dm.download;

import android.os.Handler;
import android.os.Message;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.LoaderModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the update check reply. Code 101 carries the JSON body, while 103 and 104 both show the
 * failure tip.
 */
class UpdateHandler extends Handler {
	final UpdateManager manager;

	UpdateHandler(UpdateManager manager) {

		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JSONObject reply;
		switch (msg.what) {
			case LoaderModel.LOAD_DATA_SUCCESS:
				try {
					reply = new JSONObject((String) msg.obj);
					double version = reply
							.getDouble("version");
					// Only a strictly higher server version offers an update. An equal version
					// counts as already latest.
					// An installed version that is not a plain number can't be compared: the check
					// fails as a bad answer does.
					if (manager.getAppVersion() == null) {
						manager.handler.sendEmptyMessage(LoaderModel.LOAD_DATA_EXCEPTION);
					} else if (version > manager.getAppVersion()) {
						manager.loadingDialog.dismissTip();
						String content = reply.getString("content");
						String url = reply.getString("url");
						manager.showUpdateDialog(manager.context.getResources().getString(R.string.update_title) + version, content, url);
					} else {
						new Handler().postDelayed(new AlreadyLatestTask(this),300);
					}
				} catch (JSONException e) {
					// A malformed or incomplete body is re-sent as 104, so it shows the same tip
					// as a failed request.
					manager.handler.sendEmptyMessage(LoaderModel.LOAD_DATA_EXCEPTION);
				}
				break;
			case LoaderModel.LOAD_DATA_FAILURE:
			case LoaderModel.LOAD_DATA_EXCEPTION:
				manager.showLoading(R.drawable.tipdialog_alert, R.string.tip_update_false, true);
				break;
		}
	}

}
