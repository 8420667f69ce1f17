/*
 * Runs the in-app update flow: checkUpdate fetches version data through LoaderModel, UpdateHandler
 * compares it with the installed version, showUpdateDialog offers the update and
 * showDownloadDialog downloads and installs it. One TipDialog is reused for the checking,
 * already-latest and failure tips, and silent mode hides each tip as it appears. Progress of the
 * flow is reported to an optional callback handler as messages 10 to 14.
 */
package com.jalbevex.dm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.jalbevex.dm.R;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.widget.dialog.TipDialog;

import java.io.File;

public class UpdateManager {
	Context context;
	private HttpUtils http;
	/**
	 * callback is the caller's handler for flow messages; handler is the UpdateHandler that
	 * receives LoaderModel results. The listener classes in this package read both directly.
	 */
	Handler callback, handler;
	TipDialog loadingDialog;
	private LoaderModel loader;
	private boolean silent = false;

	/**
	 * context must be an Activity, since TipDialog takes it cast to one. The UpdateHandler is
	 * created here, so the constructor must run on a thread with a Looper.
	 */
	public UpdateManager(Context context, HttpUtils http, boolean silent) {
		this.context = context;
		this.http = http;
		this.handler = new UpdateHandler(this);
		this.silent = silent;
		loadingDialog = new TipDialog((Activity)context);
	}

		/**
		 * Reconfigures and shows the one shared tip dialog. In silent mode the tip is hidden right
		 * after being shown.
		 */
		void showLoading(int drawableId, int tipId ,boolean autoDismiss){
		loadingDialog.setAutoDismiss(autoDismiss);
		loadingDialog.setTipText(tipId);
		loadingDialog.setTipIcon(drawableId);
		loadingDialog.showTip();
		if(silent)loadingDialog.hideTip();

	}

	public Double getAppVersion() {
		Double version = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// versionName is parsed as one decimal number: "1.2" gives 1.2, while "1.2.3" fails
			// and null is returned, which UpdateHandler treats as a failed check.
			version = Double.valueOf(packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Optional; while unset, the flow sends no messages.
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	public void showDownloadDialog(String title, String apkUrl) {

		// Built non-cancelable so that only the cancel button, which calls cancel(), ends the
		// download.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(false).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_alertdialog);
		final Button btn_neg = (Button) dialog.getWindow().findViewById(
				R.id.btn_neg);
		Button btn_pos = (Button) dialog.getWindow().findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		btn_neg.setText(R.string.cancel);
		TextView txt_title = (TextView) dialog.getWindow().findViewById(
				R.id.txt_title);
		txt_title.setText(title);
		TextView txt_msg = (TextView) dialog.getWindow().findViewById(
				R.id.txt_msg);
		txt_msg.setPadding(0, 30, 0, 30);

		// The file name is the URL's last path segment: a URL ending in "/app-2.apk" is saved as
		// "app-2.apk" under the storage path.
		String[] segments = apkUrl.split("/");
		String target = Logger.getStoragePath(context) + "/"
				+ segments[segments.length - 1];
		File f = new File(target);
		// A file of the same name left from an earlier download is removed before the new one
		// starts.
		if(f.exists())f.delete();
		final HttpHandler downloadHandler = http.download(apkUrl, target,
				new RequestParams(), true, true, new DownloadCallback(this,txt_msg));
		btn_neg.setOnClickListener(new NegativeClickListener(this, dialog));
		dialog.setOnCancelListener(new DownloadCancelListener(this, downloadHandler));
	}

	public void showUpdateDialog(String title, String content, String url) {
		// Message 10 tells the callback that the offer is being shown.
		if (callback != null)
			callback.sendEmptyMessage(10);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_alertdialog);
		Button btn_neg = (Button) dialog.getWindow().findViewById(R.id.btn_neg);
		Button btn_pos = (Button) dialog.getWindow().findViewById(R.id.btn_pos);
		TextView txt_title = (TextView) dialog.getWindow().findViewById(
				R.id.txt_title);
		txt_title.setText(title);
		TextView txt_msg = (TextView) dialog.getWindow().findViewById(
				R.id.txt_msg);
		btn_neg.setText(R.string.cancel);
		txt_msg.setPadding(0, 30, 0, 30);
		txt_msg.setText(content);
		btn_pos.setText(R.string.confirm);
		btn_neg.setOnClickListener(new CancelClickListener(this, dialog));

		dialog.setOnCancelListener(new DialogCancelListener(this));
		btn_pos.setOnClickListener(new ConfirmClickListener(this, dialog, url));

	}

	/**
	 * update checker
	 */

	public HttpHandler checkUpdate() {

		// Any tip left from an earlier run is dismissed before the non-auto-dismissing checking
		// tip appears; UpdateHandler later replaces or dismisses it.
		loadingDialog.dismissTip();
		showLoading(R.drawable.tipdialog_loading, R.string.tip_update_check, false);
		loader = new LoaderModel(context, http, handler);
		// Results are delivered to the UpdateHandler passed to LoaderModel, which decides between
		// the offer dialog and a tip.
		return loader.LoadData("http://data.anime-site.example/appdata/update.php?qudao=store8");
	}
}
