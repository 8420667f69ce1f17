// Stand-in for xUtils 2's ResponseInfo: carries the result of a finished request
// (the body text for send, the saved File for download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
