// Stand-in for xUtils 2's HttpUtils: GET requests and file downloads over java.net.HttpURLConnection
// on a thread pool, reported through RequestCallBack on the Android main thread (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private volatile int connectTimeout = 15000;
    private volatile int readTimeout = 15000;

    private final ThreadPoolExecutor executor;

    public HttpUtils() {
        executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "xutils-http-" + THREAD_COUNT.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Nothing is cached here, so the expiry has nothing to act on. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    /** Nothing is cached here, so the expiry has nothing to act on. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    public synchronized HttpUtils configRequestThreadPoolSize(int size) {
        if (size < 1) {
            size = 1;
        }
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
        return this;
    }

    /** Connect timeout in milliseconds. */
    public HttpUtils configTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
        return this;
    }

    /** Read (socket) timeout in milliseconds. */
    public HttpUtils configSoTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
        return this;
    }

    /** Fetches url; onSuccess gets the body as text. */
    public HttpHandler send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        HttpHandler handler = new HttpHandler(method.name(), url, null, false, false, callBack,
                connectTimeout, readTimeout);
        handler.start(executor);
        return handler;
    }

    /**
     * Saves the body of url to target; onSuccess gets the File. autoResume continues a partial
     * file with a Range request; autoRename renames the file to the name the server gives in
     * Content-Disposition. params carries nothing here.
     */
    public HttpHandler download(String url, String target, RequestParams params, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler("GET", url, target, autoResume, autoRename, callBack,
                connectTimeout, readTimeout);
        handler.start(executor);
        return handler;
    }
}
