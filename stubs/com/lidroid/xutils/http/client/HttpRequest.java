// Stand-in for xUtils 2's HttpRequest: only the HttpMethod enum the app names (GET).
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET
    }
}
