package com.jalbevex.appvideo.model;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalbevex.dm.BaseActivity;
import com.jalbevex.appvideo.view.PageActivity;

import org.json.JSONObject;

public class JsCallback {
	private Context context;

	public JsCallback(Context c) {
		context = c;
	}

	@JavascriptInterface
	public void callback(String json) {
		try {
			Open open = new Open();
			JSONObject o = new JSONObject(json);
			open.setTxt(o.optString("txt"));
			open.setType(o.optInt("type"));
			open.setKey(o.optString("key"));
			open.setArg1(o.optString("arg1"));
			open.setArg2(o.optString("arg2"));
			Intent intent = new Intent(context, PageActivity.class);
			open.setHideBack(false);
			intent.putExtra(Open.OPEN, open);
			context.startActivity(intent);
			String close = o.optString("close");
			if (close != null && close.equals("1"))
				((BaseActivity) context).finish();
		} catch (Exception e) {
			return;
		}
	}
}
