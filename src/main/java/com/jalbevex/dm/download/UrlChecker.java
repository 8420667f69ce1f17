/*
 * Probes a URL in the background and reports the outcome to listeners. start() spawns a thread
 * that runs check(), which opens a fresh connection for each attempt and stops at the first usable
 * answer. The cancelled flag is volatile, so a cancel() from another thread is seen both by the
 * attempt loop and between listener calls. The listener lists are walked on the probing thread, so
 * listeners go in before start().
 */
package com.jalbevex.dm.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Probes a URL on a thread of its own, up to retries attempts of timeoutMs each. On the first
 * answer below 400 with a Content-Type the success listeners get that type and the URL reached
 * after redirects; when every attempt failed the fail-finally listeners run. Listeners run on the
 * probing thread, and none runs after cancel().
 */
public class UrlChecker {

    private final String url;
    private final int timeoutMs;
    private final int retries;
    private final List<SuccessListener> successListeners = new ArrayList<>();
    private final List<FailFinallyListener> failFinallyListeners = new ArrayList<>();
    private volatile boolean cancelled = false;

    public UrlChecker(String url, int timeoutMs, int retries) {
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }

    public void addSuccessListener(SuccessListener listener) {
        successListeners.add(listener);
    }

    public void addFailFinallyListener(FailFinallyListener listener) {
        failFinallyListeners.add(listener);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, "UrlChecker").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void check() {
        // The loop ends after retries attempts or as soon as cancelled is set. With retries at 0
        // or below no request is made, and the fail-finally listeners run at once unless the
        // checker was cancelled.
        for (int i = 0; i < retries && !cancelled; i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setInstanceFollowRedirects(true);
                // getResponseCode connects and follows the redirects HttpURLConnection handles, so
                // getURL below gives the address reached after them.
                int code = connection.getResponseCode();
                String contentType = connection.getContentType();
                // A code of 400 or more, or an answer without a Content-Type, counts as a failed
                // attempt and the loop goes on. For example, a 404 on attempt 1 of 3 leaves two
                // more.
                if (code < 400 && contentType != null) {
                    String finalUrl = connection.getURL().toString();
                    for (SuccessListener listener : successListeners) {
                        // cancelled is checked before each listener, so a cancel made during the
                        // callbacks skips the remaining ones.
                        if (!cancelled) {
                            listener.onSuccess(contentType, finalUrl);
                        }
                    }
                    // Returning here skips the fail-finally listeners; the finally block still
                    // disconnects.
                    return;
                }
            } catch (IOException | RuntimeException e) {
                // An exception also counts as a failed attempt and does not end the loop.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        for (FailFinallyListener listener : failFinallyListeners) {
            if (!cancelled) {
                listener.onFailFinally();
            }
        }
    }

    public static interface SuccessListener {
        public void onSuccess(String contentType, String url);
    }

    public static interface FailFinallyListener {
        public void onFailFinally();
    }
}
