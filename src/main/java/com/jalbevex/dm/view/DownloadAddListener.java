/*
 * On each click, replaces the activity's downloadItem with a new one that has id 1 and an empty
 * URL. Then, while selectedIndex is still below the number of downloads, it inflates one more
 * download row into wrapLayout and advances selectedIndex.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.DownloadItem;

class DownloadAddListener implements View.OnClickListener {
    final DownloadActivity activity;

    DownloadAddListener(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadItem = new DownloadItem();
        activity.downloadItem.setDownloadId(1);
        activity.downloadItem.setUrl("");
        // This is the same as selectedIndex < size. With an empty list the bound is -1, so no row
        // is added.
        if (activity.selectedIndex <= activity.downloads.size() - 1) {
            LinearLayout pendingLayout = (LinearLayout) ((LayoutInflater) activity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_download, null);
            activity.wrapLayout.addView(pendingLayout);
            activity.selectedIndex++;
        }
    }
}
