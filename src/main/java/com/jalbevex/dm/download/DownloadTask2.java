/*
 * Drives one Download from an unresolved source to a playable local file. Resolution runs through
 * handler messages: an API lookup or a page scan in a WebView yields a Parse URL, and parseByUrl
 * checks it. The checked content type then picks either a single video item or an m3u8 playlist
 * whose segments become items. Items are persisted through dbUtils and downloaded one at a time by
 * itemTask, with DbItemCallback calling startNext after each completes, until prepareLocal sets
 * the local URL. The state codes on download and the listener callbacks report each transition,
 * and retryCount is shared by every resolution stage.
 */
package com.jalbevex.dm.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.model.DownloadItem;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Parse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask2 {

    DbUtils dbUtils;
    private DownloadListener listener;
    WebView webView;
    private Context context;
    Download download;
    private UrlChecker urlChecker;
    Parse parse;
    private HttpUtils httpUtils;
    /**
     * The one active item download, for either the playlist or a media item; downloadM3u8 and
     * startNext cancel the previous one before replacing it.
     */
    private DownloadTask itemTask;
    /**
     * Rows of the current download in a fixed order; aggregate progress, the next-item choice and
     * failure cleanup all read this list.
     */
    List<DownloadItem> items = new ArrayList<>();
    private LoaderModel loaderModel;
    /**
     * Retry budget shared by the API, page scan and URL check stages; each stage's success message
     * resets retryCount to 1.
     */
    int maxRetries = 4;
    int retryCount = 1;
    private DownloadTask.Listener itemListener;
    /**
     * Both handlers use the no-argument Handler constructor during field initialisation, so they
     * bind to the constructing thread's Looper, and that thread must have one.
     */
    Handler parseHandler = new ParseHandler(this);
    Handler m3u8Handler = new M3u8Handler(this);
    private HttpHandler httpHandler;

    /**
     * Sets 5-second connection and socket timeouts on the given HttpUtils instance, which
     * LoaderModel and every item download also receive.
     */
    public DownloadTask2(Download download, HttpUtils httpUtils, DbUtils dbUtils, Context context) {
        this.download = download;
        this.httpUtils = httpUtils;
        httpUtils.configTimeout(5000);
        httpUtils.configSoTimeout(5000);
        this.dbUtils = dbUtils;
        this.context = context;
        this.loaderModel = new LoaderModel(context, httpUtils, parseHandler);
    }

    /**
     * Points each segment URL at its local file and writes the result to target using the platform
     * default charset. String.replace swaps every occurrence, so a URL that appears twice is
     * replaced both times. Returns false when the original can't be read, which includes an empty
     * file, or when the write fails.
     */
    private boolean writeLocalM3u8(File original, File target, List<DownloadItem> downloadItems) {
        String text = FileUtils.readText(original);
        if (text != null) {
            for (DownloadItem item : downloadItems) {
                text = text.replace(item.getUrl(), item.getSaveAddress());
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(text.getBytes());
            } catch (IOException e) {
                text = null;
                e.printStackTrace();
            }
        }
        return text != null;
    }

    /**
     * Each regex match becomes a new, unsaved item in state 6, numbered in file order; an
     * unreadable or URL-less file yields an empty list.
     */
    private List<DownloadItem> parseM3u8(File file) {
        List<DownloadItem> list = new ArrayList<>();
        String text = FileUtils.readText(file);
        if (text != null) {
            // The dot stops at a line break, so a match runs from "http" to the end of its line,
            // including any text after the URL.
            Pattern pattern = Pattern.compile("http[s]*://.*");
            Matcher m = pattern.matcher(text);
            int index = 0;
            while (m.find()) {
                DownloadItem item = new DownloadItem();
                item.setDownloadId(this.download.getId());
                item.setUrl(m.group(0));
                // Example: the third match is saved as "<save dir>2.mp4".
                item.setSaveAddress(getSaveDir() + index + ".mp4");
                item.setState(6);
                list.add(item);
                index++;
            }
        }
        return list;
    }

    /**
     * Sets the local playback path once all items are present. An m3u8 becomes new.m3u8 with its
     * segment URLs replaced by local paths, and a video points at new.mp4. Success moves the
     * download to state 7 and calls onPrepared, while an unknown key type or a failed rewrite
     * calls fail().
     */
    private void prepareLocal() {
        boolean succeed = true;
        if (download.getDownloadKeyType().equals("m3u8")) {
            File original = new File(getSaveDir() + "old.m3u8");
            File target = new File(getSaveDir() + "new.m3u8");
            // Re-parses old.m3u8 rather than reading this.items; the index-based save addresses
            // match those prepareItems stored as long as the file is unchanged.
            List<DownloadItem> items = parseM3u8(original);
            boolean ok = writeLocalM3u8(original, target, items);
            if (ok) {
                download.setLocalUrl(target.getAbsolutePath());
            } else {
                succeed = false;
            }
        } else if (download.getDownloadKeyType().equals("video")) {
            download.setLocalUrl(getSaveDir() + "new.mp4");
        } else {
            succeed = false;
        }
        if (succeed) {
            download.setState(7);
            if (listener != null) {
                listener.onPrepared(download);
            }
        } else {
            fail();
        }
    }

    /**
     * Deleting the item rows makes the next attempt rebuild them instead of resuming. The download
     * then goes to state 9 and the listener hears onFailed.
     */
    final void fail() {
        try {
            dbUtils.deleteAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        download.setState(9);
        if (listener != null) {
            listener.onFailed(download);
        }

    }

    final void markWaiting() {
        download.setState(6);
        if (listener != null) {
            listener.onWaiting(download);
        }
    }

    final void markPaused() {
        download.setState(5);
        if (listener != null) {
            listener.onPaused(download);
        }
    }

    /**
     * Copies the aggregate figures into the live download object in state 4, so the listener
     * receives the same instance every time.
     */
    final void updateProgress() {
        Download progress = computeProgress();
        this.download.setDownloadLength(progress.getDownloadLength());
        this.download.setSpeed(progress.getSpeed());
        this.download.setFileSize(progress.getFileSize());
        this.download.setPercent(progress.getPercent());
        this.download.setState(4);
        if (listener != null) {
            listener.onProgress(this.download);
        }
    }

    final void markPending() {
        download.setState(1);
        if (listener != null) {
            listener.onStarted(download);
        }
    }

    /**
     * Each parse entry point releases any earlier resolver first, so only one API call, WebView or
     * URL check is live at a time.
     */
    final void parseByApi() {
        release();
        this.httpHandler = loaderModel.LoadData(0, download.getDownloadKey(), false, 21, LoaderModel.LOAD_DATA_NONE, null);
    }

    /**
     * JavaScript must be enabled for both the injected source-finding script and the JsCallback
     * bridge it calls.
     */
    final void parseByWebView() {
        release();
        webView = new WebView(context);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsCallback");
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
        VideoChromeClient xWebChromeClient = new VideoChromeClient(this);
        ParseWebViewClient xWebViewClient = new ParseWebViewClient();
        webView.setWebViewClient(xWebViewClient);
        webView.setWebChromeClient(xWebChromeClient);
        webView.loadUrl(download.getDownloadKey());
    }

    final void parseByUrl() {
        release();
        // The result arrives through the two listeners: a success posts message 31 and a final
        // failure posts -31 to m3u8Handler.
        UrlChecker checker = urlChecker = new UrlChecker(parse.getUrl(), 5000, 2);
        checker.addSuccessListener(new ParseSuccessCallback(this));
        checker.addFailFinallyListener(new ParseFailCallback(this));
        checker.start();
    }

    /**
     * Fetches the playlist to old.m3u8 as a throwaway item that is never saved to the database.
     * M3u8ItemCallback continues with prepareItems once the fetch completes.
     */
    final void downloadM3u8() {
        DownloadItem item = new DownloadItem();
        item.setUrl(download.getUrl());
        String path = getSaveDir() + "old.m3u8";
        final File file = new File(path);
        item.setSaveAddress(path);
        if (itemTask != null) {
            itemTask.cancel();
        }
        itemTask = new DownloadTask(item, httpUtils, context);
        itemTask.setListener(new M3u8ItemCallback(this, file));
        itemTask.retry();
    }

    /**
     * Rebuilds items from the DB so progress survives restarts. A video reuses the row matching
     * url and download id. An m3u8 loads every row for the download id, ordered by id. If there
     * are none, old.m3u8 is parsed and saved. A parse or save failure, or any other key type, ends
     * in fail().
     */
    final void prepareItems() {
        this.items.clear();
        if (download.getDownloadKeyType().equals("video")) {
            DownloadItem downloadItem = null;
            try {
                dbUtils.createTableIfNotExist(DownloadItem.class);
                downloadItem = dbUtils.findFirst(Selector.from(DownloadItem.class)
                        .where("url", "=", download.getUrl()).and("downloadId", "=", download.getId()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // When there is no stored row or the query failed, a fresh item in state 6 is created,
            // saved to the same new.mp4 path that prepareLocal later uses.
            if (downloadItem == null) {
                downloadItem = new DownloadItem();
                downloadItem.setDownloadId(download.getId());
                downloadItem.setUrl(download.getUrl());
                downloadItem.setState(6);
                downloadItem.setSaveAddress(getSaveDir() + "new.mp4");
                try {
                    dbUtils.saveOrUpdate(downloadItem);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            this.items.add(downloadItem);
        } else if (download.getDownloadKeyType().equals("m3u8")) {
            try {
                dbUtils.createTableIfNotExist(DownloadItem.class);
                List<DownloadItem> list = dbUtils.findAll(Selector.from(DownloadItem.class).
                        where("downloadId", "=", download.getId()).orderBy("id"));
                this.items.addAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (this.items.size() <= 0) {
                File file = new File(getSaveDir() + "old.m3u8");
                boolean succeed = false;
                List<DownloadItem> items = new ArrayList<>();
                if (file.exists()) {
                    items = parseM3u8(file);
                    if (items.size() > 0) {
                        this.items.addAll(items);
                        succeed = true;
                    }
                }
                if (succeed) {
                    try {
                        dbUtils.saveOrUpdateAll(this.items);
                    } catch (DbException e) {
                        e.printStackTrace();
                        succeed = false;
                    }
                }
                if (!succeed) {
                    file.deleteOnExit();
                    fail();
                }
            }
        } else {
            fail();
        }
    }

    /**
     * Starts the first item still to do, or ends the download when none is left. Any item in state
     * 5, or no items at all, fails it; otherwise prepareLocal builds the local file.
     */
    final void startNext() {
        // prepareItems() has failed the download already.
        if (download.getState() == 9) {
            return;
        }
        // Created once and reused by every item task of this download.
        if (itemListener == null) {
            itemListener = new DbItemCallback(this);
        }
        DownloadItem item = findNextItem();
        if (item == null) {
            boolean failed = false;
            for (DownloadItem downloadItem : items) {
                if (downloadItem.getState() == 5) {
                    failed = true;
                    break;
                }
            }
            if (items.size() == 0) {
                failed = true;
            }
            if (failed) {
                fail();
            } else {
                prepareLocal();
            }
        } else {
            if (itemTask != null) {
                itemTask.cancel();
            }
            itemTask = new DownloadTask(item, httpUtils, context);
            itemTask.setListener(itemListener);
            itemTask.retry();
        }
    }

    /**
     * Picks the first item in state 1, 3 or 2, in list order, before any item in state 6, and
     * skips all other states. Example: states [4, 6, 2] pick the third item, and [4, 6, 6] pick
     * the second.
     */
    private DownloadItem findNextItem() {
        DownloadItem next = null;
        for (DownloadItem item : items) {
            if (item.getState() == 1 || item.getState() == 3 || item.getState() == 2) {
                next = item;
                break;
            }
        }
        if (next == null) {
            for (DownloadItem item : items) {
                if (item.getState() == 6) {
                    next = item;
                    break;
                }
            }
        }
        return next;
    }

    /**
     * Builds a scratch Download holding the summed byte counts, a percent and a speed string;
     * updateProgress copies only these fields.
     */
    private Download computeProgress() {
        long length = 0, size = 0;
        int completed = 0;
        DownloadItem pendingItem = null;
        for (DownloadItem item : items) {
            size += item.getFileSize();
            length += item.getDownloadLength();
            if (item.getState() == 4) {
                completed++;
            }
            if (item.getState() == 1) {
                pendingItem = item;
            }
        }
        int percent;
        // A single item reports bytes done over bytes total, so 250 of 1000 gives 25. Several
        // items report the share in state 4, so 3 of 8 gives 37 after integer division.
        if (items.size() <= 1) {
            percent = size == 0 ? 0 : (int) ((length * 100) / size);
        } else {
            percent = items.size() == 0 ? 0 : (completed * 100) / items.size();
        }
        // Speed comes from the last item in state 1: its getLengthAdd is divided by 1000 with
        // integer division, so 2500 gives "2KB/s". With no such item the string is empty.
        String speed = pendingItem == null ? "" : (pendingItem.getLengthAdd() / 1000) + "KB/s";
        Download download = new Download();
        download.setPercent(percent);
        download.setDownloadLength(length);
        download.setFileSize(size);
        download.setSpeed(speed);

        return download;
    }

    /**
     * Example: root R, vod id 12 and id 34 give "R/12/34/"; the trailing slash lets callers append
     * file names directly.
     */
    private String getSaveDir() {
        return Logger.getDownloadRoot(context) + "/" + download.getVodId() + "/" + download.getId() + "/";
    }

    /**
     * State 7 only rebuilds the local file, while 4, 5 and 6 continue downloading. State 9 clears
     * the URL and re-resolves through state 8, and 8 resolves again by download type. Any other
     * state does nothing.
     */
    public void restore() {
        switch (download.getState()) {
            case 7:
                prepareLocal();
                break;
            case 4:
            case 6:
                start();
                break;
            case 5:
                start();
                break;
            case 9:
                // These files are only marked for deletion when the VM exits, while this run goes
                // on to re-resolve at once.
                new File(getSaveDir() + "new.mp4").deleteOnExit();
                new File(getSaveDir() + "old.m3u8").deleteOnExit();
                new File(getSaveDir() + "new.m3u8").deleteOnExit();
                download.setUrl(null);
                download.setState(8);
                restore();
                break;
            case 8:
                // "mp4" resolves through the API and "webParse" by scanning the page; any other
                // type fails.
                if (download.getDownloadType().equals("mp4")) {
                    markPending();
                    parseByApi();
                } else if (download.getDownloadType().equals("webParse")) {
                    markPending();
                    parseByWebView();
                } else {
                    fail();
                }
                break;
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * With deleteFile, the item task is finished and the whole save directory removed, ignoring
     * any exception. Without it, the item task is only cancelled.
     */
    public void stop(boolean deleteFile) {
        if (deleteFile) {
            try {
                if (itemTask != null) {
                    itemTask.finish(true);
                    itemTask = null;
                }
                FileUtils.delete(getSaveDir());
            } catch (Exception e) {
            }
        } else {
            if (itemTask != null) {
                itemTask.cancel();
                itemTask = null;
            }
        }
        // Called without a null check, so setListener must have run before stop() or pause().
        listener.onStopped(download);
    }

    /**
     * A missing URL or key type means nothing is resolved yet, so resolution restarts from state
     * 8. Loaded items with no item task (pause() drops it) start again from the next one.
     */
    public void start() {
        if (download.getUrl() == null || download.getDownloadKeyType() == null) {
            download.setState(8);
            restore();
        } else {
            if (items.size() == 0) {
                prepareItems();
                startNext();
            } else if (download.getState() == 7) {
                prepareLocal();
            } else if (itemTask == null) {
                startNext();
            } else {
                itemTask.resume();
            }
        }
    }

    public void pause() {
        stop(false);
    }

    /**
     * Pauses the item task: the download goes to state 5 and its slot is freed. The service's
     * command 5 reaches it for a running task; it is its only way to pause one.
     */
    public void resume() {
        // Before an item task exists (the source is still being resolved) there is none to pause.
        if (itemTask != null) {
            itemTask.pause();
        }
    }

    public void release() {
        if (this.httpHandler != null) {
            try {
                this.httpHandler.cancel();
                this.httpHandler = null;
            } catch (Exception e) {
            }
        }
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
            }
        }
        if (urlChecker != null) {
            try {
                urlChecker.cancel();
                urlChecker = null;
            } catch (Exception e) {
            }
        }
    }

    public Download getDownload() {
        return download;
    }


    /**
     * Once the resolving page finishes, injects the source-finding script. If the page errors, or
     * hasn't finished within 8 seconds, it posts -22.
     */
    class ParseWebViewClient extends WebViewClient {

        final DownloadTask2 outer = DownloadTask2.this;

        /**
         * Set on finish and never cleared; PageTimeoutTask reads it to tell a slow page from a
         * finished one.
         */
        boolean pageFinished = false;

        private ParseWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            // Polls every 200 ms for the first video element's src, replaced by the first video in
            // the first iframe's document when that document is readable. Reports it through
            // showSource; after 30 polls, about 6 seconds, it reports an empty string instead.
            String script = "javascript:(function(){" +
                    "window.JsCallback.jsInit();" +
                    "function getSrc(){" +
                    "var src='';" +
                    "try{" +
                    "var videos=document.getElementsByTagName('video');" +
                    "var iframes=document.getElementsByTagName('iframe');" +
                    "if(videos.length){src=videos[0].src};" +
                    "if(iframes.length){if(iframes[0].contentDocument.getElementsByTagName('video').length) {src = iframes[0].contentDocument.getElementsByTagName('video')[0].src}}" +
                    "}catch(e){}" +
                    "return src;" +
                    "}" +
                    "var c=0;" +
                    "var i=window.setInterval(function(){" +
                    "var t=getSrc();" +
                    "if(t||c>=30){window.JsCallback.showSource(t);window.clearInterval(i)};" +
                    "c++;" +
                    "},200)" +
                    "})();";
            view.loadUrl(script);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The Handler binds to the thread running this callback, and the timeout is scheduled
            // anew on every page start.
            Handler handler = new Handler();
            handler.postDelayed(new PageTimeoutTask(this), 8000L);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            parseHandler.sendEmptyMessage(-22);
        }


    }

    public static interface DownloadListener {
        public void onPrepared(Download download);

        public void onPaused(Download download);

        public void onWaiting(Download download);

        public void onStarted(Download download);

        public void onFailed(Download download);

        public void onProgress(Download download);

        public void onStopped(Download download);
    }

    class JsBridge {

        @JavascriptInterface
        public void jsInit() {
            Logger.log("jsInit");
        }

        /**
         * src is the video address found in the page, or empty when none was found in time.
         */
        @JavascriptInterface
        public void showSource(String src) {
            if (TextUtils.isEmpty(src)) {
                parseHandler.sendEmptyMessage(-22);
                return;
            }
            // Hands the source to parseHandler rather than acting here, so the work runs on the
            // handler's thread.
            Message msg = new Message();
            msg.what = 22;
            msg.obj = src;
            parseHandler.sendMessage(msg);
        }
    }


}
