/*
 * Steps through source resolution on the handler's thread, reacting to messages from LoaderModel,
 * the page bridge and its own retries. An API result (21) is read as JSON into task.parse, and a
 * video source found in a page (22) becomes an mp4 Parse; both are then checked by URL. Load
 * errors become -21, which repeats the API call, and -22 repeats the page scan, each until the
 * shared retryCount reaches maxRetries. Message -11 fails the download.
 */
package com.jalbevex.dm.download;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Parse;

class ParseHandler extends Handler {
    final DownloadTask2 task;

    ParseHandler(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 21:
                task.retryCount = 1;
                Gson gson = new Gson();
                try {
                    task.parse = gson.fromJson((String) msg.obj, Parse.class);
                    // Spaces are stripped from the URL before the check. Bad JSON or a missing URL
                    // throws here and fails the download via -11.
                    task.parse.setUrl(task.parse.getUrl().replace(" ", ""));
                } catch (Exception e) {
                    task.parseHandler.sendEmptyMessage(-11);
                    break;
                }
                task.parseByUrl();
                break;
            case -21:
                if (task.retryCount >= task.maxRetries) {
                    task.parseHandler.sendEmptyMessage(-11);
                } else {
                    task.parseByApi();
                    task.retryCount++;
                }
                break;
            case LoaderModel.LOAD_DATA_FAILURE:
            case LoaderModel.LOAD_DATA_EXCEPTION:
            case LoaderModel.LOAD_Wifi_EXCEPTION:
                task.parseHandler.sendEmptyMessage(-21);
                break;
            case -22:
                if (task.retryCount >= task.maxRetries) {
                    task.parseHandler.sendEmptyMessage(-11);
                } else {
                    task.parseByWebView();
                    task.retryCount++;
                }
                break;
            case 22:
                // Frees the WebView that found the source before the URL check starts.
                task.release();
                task.retryCount = 1;
                try {
                    task.parse = new Parse("mp4", (String) msg.obj);
                    task.parseByUrl();
                } catch (Exception e) {
                    task.parseHandler.sendEmptyMessage(-22);
                }
                break;
            case -11:
                task.fail();
                break;
        }
    }
}
