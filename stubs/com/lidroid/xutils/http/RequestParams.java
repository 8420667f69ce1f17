// Stand-in for xUtils 2's RequestParams: the app only passes an empty one to HttpUtils.download.
package com.lidroid.xutils.http;

public class RequestParams {
    public RequestParams() {
    }
}
