/*
 * Starts the next queued download on each click. It sends cmdType 3 with the download at
 * pendingIndex to DownloadService, adds a download row tagged with that download's id to
 * wrapLayout, and then advances pendingIndex.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.service.DownloadService;

class DownloadStartListener implements View.OnClickListener {
    final DownloadActivity_TestService activity;

    DownloadStartListener(DownloadActivity_TestService activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This guards pendingIndex < size, so clicks past the last download do nothing. For
        // example, with 2 downloads the first two clicks start items 0 and 1 and the third click
        // is ignored.
        if (activity.pendingIndex <= activity.downloads.size() - 1) {
            Intent someIntent = new Intent(activity.activity, DownloadService.class);
            Intent explicitIntent = new Intent(DownloadActivity_TestService.getExplicitIntent(activity.activity, someIntent));
            Download download = activity.downloads.get(activity.pendingIndex);
            explicitIntent.putExtra("cmdType", 3);
            explicitIntent.putExtra("cmdExtra", download);
            activity.activity.startService(explicitIntent);
            LinearLayout item = (LinearLayout) ((LayoutInflater) activity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_download, null);
            item.setTag(Integer.valueOf(download.getId()));
            activity.wrapLayout.addView(item);
            activity.pendingIndex++;
        }
    }
}
