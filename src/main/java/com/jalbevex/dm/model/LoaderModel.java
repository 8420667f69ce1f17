/*
 * Wraps xUtils HTTP requests and turns each outcome into Android Handler messages whose what field
 * is a LOAD_ code, arg1 the caller's type and obj the payload. The many LoadData overloads fill in
 * defaults and all funnel into the seven-argument version, which checks connectivity, sends the
 * request, then parses a JSON envelope with status and data fields. With a model class, the data
 * array is mapped by Gson into a list; without one, the data string is passed on. Every message
 * goes to the handler given to the constructor, and quiet mode suppresses most of them.
 */
package com.jalbevex.dm.model;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalbevex.dm.download.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderModel {
    /**
     * Default for isQuiet is false, so messages are sent unless a caller asks otherwise.
     */
    public static final boolean LOAD_DATA_QUIET = false;
    /**
     * Null data means the response body is parsed rather than a preset string.
     */
    public static final String LOAD_DATA_NONE = null;
    /**
     * Message what codes 100 to 107 sent to the handler.
     */
    public static final int LOAD_DATA_LOADING = 100;
    public static final int LOAD_DATA_SUCCESS = 101;
    public static final int LOAD_MORE_SUCCESS = 102;
    public static final int LOAD_DATA_FAILURE = 103;
    public static final int LOAD_DATA_EXCEPTION = 104;
    public static final int LOAD_Wifi_EXCEPTION = 105;
    public static final int LOAD_DATA_NOMORE = 106;
    public static final int LOAD_DATA_EMPTY = 107;

    /**
     * A successFlag of 0 means use LOAD_DATA_SUCCESS; any other value replaces it as the success
     * what code, for example LOAD_MORE_SUCCESS.
     */
    public static final int LOAD_FLAG_NONE = 0;

    public static final String DATA_FIELD_STATUS = "status";
    public static final String DATA_FIELD_TOTAL_PAGE = "totalPage";
    public static final String DATA_FIELD_CURRENT_PAGE = "currentPage";
    public static final String DATA_FIELD_DATA = "data";

    /**
     * Status 0 in the response marks a failure; any other value, not just 1, is handled as
     * success.
     */
    public static final int DATA_STATUS_FAILURE = 0;
    public static final int DATA_STATUS_SUCCESS = 1;

    private HttpUtils mHttp;
    Handler mHandler;
    private Context mContext;

    /**
     * Read only by the overloads that take no url; null when built with the three-argument
     * constructor.
     */
    private String mUrl;

    public LoaderModel(Context context, HttpUtils httpUtils, Handler handler) {
        mContext = context;
        mHttp = httpUtils;
        mHandler = handler;
    }

    public LoaderModel(Context context, HttpUtils httpUtils, Handler handler, String url) {
        mContext = context;
        mHttp = httpUtils;
        mHandler = handler;
        mUrl = url;
    }

    /**
     * Uses type 0 and the URL given at construction.
     */
    public HttpHandler LoadData() {
        return LoadData(0, mUrl);
    }

    public HttpHandler LoadData(String url) {
        return LoadData(0, url);
    }

    public HttpHandler LoadData(int type) {
        return LoadData(type, mUrl);
    }

    public HttpHandler LoadData(int type, String url) {
        return LoadData(type, url, LOAD_DATA_NONE);
    }

    public HttpHandler LoadData(int type, String url, String data) {
        return LoadData(type, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, data, null);
    }

    public HttpHandler LoadData(String url, String data) {
        return LoadData(0, url, data);
    }

    public HttpHandler LoadData(String url, Class oClass) {
        return LoadData(0, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, LOAD_DATA_NONE, oClass);
    }

    public HttpHandler LoadData(String url, String data, Class oClass) {
        return LoadData(0, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, data, oClass);
    }

    public HttpHandler LoadData(int type, String url, String data, Class oClass) {
        return LoadData(type, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, data, oClass);
    }

    public HttpHandler LoadData(int type, String url, boolean isQuiet, String data) {
        return LoadData(type, url, isQuiet, LOAD_FLAG_NONE, data, null);
    }

    /**
     * Fixes the method to GET before the full call.
     */
    public HttpHandler LoadData(int type, String url, boolean isQuiet, int successFlag, String data,
            Class oClass) {
        return LoadData(HttpRequest.HttpMethod.GET, type, url, isQuiet, successFlag, data, oClass);
    }

    /**
     * Sends the request and reports its progress and result to the handler;
     * a non-null data string is parsed instead of the response body.
     */
    public HttpHandler LoadData(HttpRequest.HttpMethod httpMethod, final int type, String url, final boolean isQuiet,
            final int successFlag, final String data, final Class oClass) {
        HttpHandler handler = null;
        // Returns null whenever there is no network; only non-quiet calls also get
        // LOAD_Wifi_EXCEPTION.
        if (!Logger.isNetworkAvailable(mContext)) {
            if (!isQuiet) {
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_Wifi_EXCEPTION, type, 0, null));
                return null;
            }
        } else {
            handler = mHttp.send(httpMethod, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    if (!isQuiet) {
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_LOADING, type, 0, null));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network or HTTP errors report LOAD_DATA_EXCEPTION, the same code as parse
                    // errors.
                    if (!isQuiet) {
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EXCEPTION, type, 0, null));
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A preset data string overrides the body, though it is still used only after
                    // the request succeeds.
                    String response = data != null ? data : responseInfo.result;
                    int messageWhat;
                    if (successFlag == LOAD_FLAG_NONE)
                        messageWhat = LOAD_DATA_SUCCESS;
                    else
                        messageWhat = successFlag;
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Status is read as a string and parsed, so a missing or non-numeric value
                        // throws and ends in LOAD_DATA_EXCEPTION.
                        int status = Integer.valueOf(jsonObject.getString(DATA_FIELD_STATUS));
                        if (status == DATA_STATUS_FAILURE) {
                            String msg = jsonObject.getString(DATA_FIELD_DATA);
                            if (!isQuiet) {
                                mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FAILURE, type, 0, msg));
                            }
                            return;
                        } else {
                            // Without a class the data field is passed on as a string; for example
                            // {"status":1,"data":"ok"} sends what LOAD_DATA_SUCCESS with obj "ok".
                            if (oClass == null) {
                                String msgSuccess = jsonObject.getString(DATA_FIELD_DATA);
                                if (!isQuiet) {
                                    mHandler.sendMessage(mHandler.obtainMessage(messageWhat, type, 0, msgSuccess));
                                }
                                return;
                            }
                            // With a class, data must be an array of objects; each element is
                            // turned back into text and parsed by Gson into one instance.
                            JSONArray jsonArr = jsonObject.getJSONArray(DATA_FIELD_DATA);
                            List arrlist = new ArrayList();
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                Object obj = gson.fromJson(jsonArr.getJSONObject(i).toString(), oClass);
                                arrlist.add(obj);
                            }

                            // A non-empty list is sent even in quiet mode; an empty array gives
                            // LOAD_DATA_EMPTY instead.
                            if (arrlist.size() >= 1) {
                                mHandler.sendMessage(mHandler.obtainMessage(messageWhat, type, 0, arrlist));

                            } else {
                                if (!isQuiet) {
                                    mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EMPTY, type, 0, null));
                                }
                            }
                            // The paging check runs after the data message, so a last page reaches
                            // the handler as data first and then LOAD_DATA_NOMORE. Missing fields
                            // default to 0 and skip it; for example totalPage 3 with currentPage 3
                            // sends NOMORE, while currentPage 2 does not.
                            int totalPage = jsonObject.optInt(DATA_FIELD_TOTAL_PAGE, 0);
                            int currentPage = jsonObject.optInt(DATA_FIELD_CURRENT_PAGE, 0);
                            if (totalPage != 0 && currentPage != 0 && totalPage <= currentPage) {
                                if (!isQuiet) {
                                    mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_NOMORE, type, 0, null));
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Any JSON or Gson parse error reports LOAD_DATA_EXCEPTION.
                        if (!isQuiet) {
                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EXCEPTION, type, 0, null));
                        }
                    }
                }
            });
        }
        return handler;
    }
}
