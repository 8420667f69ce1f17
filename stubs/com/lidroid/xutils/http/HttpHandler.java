// Stand-in for xUtils 2's HttpHandler: one request made by HttpUtils. It runs on HttpUtils' pool,
// posts the RequestCallBack calls to the main thread, and cancel() stops it with no callback after.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

public class HttpHandler implements Runnable {
    private static final int MAX_REDIRECTS = 10;
    /**
     * Progress is posted at most every 200 ms here, whatever the RequestCallBack asks for; in
     * xUtils 2 the callback's rate sets this pace, 1000 ms by default.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String method;
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    @SuppressWarnings("rawtypes")
    private final RequestCallBack callBack;
    private final int connectTimeout;
    private final int readTimeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** target is null for a text request, else the file path to download to. */
    public HttpHandler(String method, String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<?> callBack, int connectTimeout, int readTimeout) {
        this.method = method;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** Posts onStart, then runs the request on executor. */
    public void start(Executor executor) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor.execute(this);
    }

    /** Stops the request; no callback runs after this returns (when called on the main thread). */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            final Object result = target == null ? fetchText() : fetchFile();
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<Object>(result));
                }
            });
        } catch (HttpException e) {
            postFailure(e);
        } catch (IOException | RuntimeException e) {
            postFailure(new HttpException(String.valueOf(e), e));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void post(final Runnable r) {
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    private void postFailure(final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private void postLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }

    /** Opens url, following redirects by hand (also between http and https). */
    private HttpURLConnection open(long rangeStart) throws IOException {
        URL u = new URL(url);
        for (int i = 0; ; i++) {
            checkCancelled();
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            connection = c;
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
            c.setRequestMethod(method);
            if (rangeStart > 0) {
                c.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }
            int code = c.getResponseCode();
            checkCancelled();
            String location = c.getHeaderField("Location");
            boolean redirect = code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
            if (!redirect || location == null || i >= MAX_REDIRECTS) {
                return c;
            }
            c.disconnect();
            u = new URL(u, location);
        }
    }

    private static HttpException statusError(HttpURLConnection c) throws IOException {
        return new HttpException(c.getResponseCode() + " " + c.getResponseMessage());
    }

    /**
     * The body is not kept in any cache, unlike xUtils 2, which keeps GET text in its HttpCache
     * for the configured expiry.
     */
    private String fetchText() throws IOException, HttpException {
        HttpURLConnection c = open(0);
        if (c.getResponseCode() >= 300) {
            throw statusError(c);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            copy(in, out, 0, c.getContentLengthLong());
        }
        return new String(out.toByteArray(), charsetOf(c.getContentType()));
    }

    private File fetchFile() throws IOException, HttpException {
        File file = new File(target);
        long start = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = open(start);
        int code = c.getResponseCode();
        if (code == 416 && start > 0) {
            // The partial file already holds the whole body.
            return autoRename ? rename(file, c) : file;
        }
        if (code >= 300) {
            throw statusError(c);
        }
        boolean append = start > 0 && code == 206;
        if (!append) {
            start = 0;
        }
        long length = c.getContentLengthLong();
        long total = length < 0 ? -1 : start + length;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            copy(in, out, start, total);
        }
        return autoRename ? rename(file, c) : file;
    }

    private void copy(InputStream in, OutputStream out, long current, long total) throws IOException {
        byte[] buf = new byte[8192];
        long lastReport = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            checkCancelled();
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                postLoading(total, current);
            }
        }
        checkCancelled();
        postLoading(total, current);
    }

    /** Renames file to the name in the Content-Disposition header, if there is one. */
    private static File rename(File file, HttpURLConnection c) {
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition == null) {
            return file;
        }
        int i = disposition.toLowerCase().indexOf("filename=");
        if (i < 0) {
            return file;
        }
        String name = disposition.substring(i + "filename=".length());
        int semi = name.indexOf(';');
        if (semi >= 0) {
            name = name.substring(0, semi);
        }
        name = name.trim().replace("\"", "");
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (name.isEmpty() || name.equals(file.getName())) {
            return file;
        }
        File dest = new File(file.getAbsoluteFile().getParentFile(), name);
        if (dest.exists()) {
            dest.delete();
        }
        return file.renameTo(dest) ? dest : file;
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).trim().replace("\"", ""));
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
