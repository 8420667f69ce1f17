package com.jalbevex.dm.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Log output, the network check of the loaders and the app's storage folders.
 */
public class Logger {
	public static final String TAG = "dm";

	public final static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * True when a network connection is up.
	 */
	public final static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The app's folder on external storage, or its internal files folder when there is none.
	 * The folder is created when missing.
	 */
	public final static String getStoragePath(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * The folder the vod downloads are saved under: "download" in the storage path.
	 */
	public final static String getDownloadRoot(Context context) {
		File dir = new File(getStoragePath(context), "download");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
