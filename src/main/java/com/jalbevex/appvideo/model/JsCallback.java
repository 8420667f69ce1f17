/*
 * Lets page script open app screens: callback turns a JSON string into an Open and starts
 * PageActivity with it. If the JSON's close field is "1", the hosting activity is finished
 * afterwards.
 */
package com.jalbevex.appvideo.model;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalbevex.dm.BaseActivity;
import com.jalbevex.appvideo.view.PageActivity;

import org.json.JSONObject;

public class JsCallback {
	private Context context;

	public JsCallback(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void callback(String json) {
		try {
			Open open = new Open();
			JSONObject data = new JSONObject(json);
			// optString gives "" for a missing key and optInt gives 0, so a JSON without type
			// opens TYPE_VOD.
			open.setTxt(data.optString("txt"));
			open.setType(data.optInt("type"));
			open.setKey(data.optString("key"));
			open.setArg1(data.optString("arg1"));
			open.setArg2(data.optString("arg2"));
			Intent intent = new Intent(context, PageActivity.class);
			open.setHideBack(false);
			intent.putExtra(Open.OPEN, open);
			context.startActivity(intent);
			String close = data.optString("close");
			if (close != null && close.equals("1"))
				((BaseActivity) context).finish();
		} catch (Exception e) {
			// Parse errors, a failed start, or a context that isn't a BaseActivity all end here
			// without rethrowing.
			return;
		}
	}
}
