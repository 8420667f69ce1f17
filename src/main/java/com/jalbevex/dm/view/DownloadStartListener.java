package com.jalbevex.dm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.service.DownloadService;

/**
 * Starts the next pending download in the service and adds a row for it.
 */
class DownloadStartListener implements View.OnClickListener {
    final DownloadActivity_TestService service;

    DownloadStartListener(DownloadActivity_TestService downloadActivity_TestService) {
        service = downloadActivity_TestService;
    }

    @Override
    public void onClick(View v) {
        // Equivalent to pendingIndex < downloads.size(). Nothing happens once every download has
        // been started.
        if (service.pendingIndex <= service.downloads.size() - 1) {
            Intent someIntent = new Intent(service.activity, DownloadService.class);
            Intent explicitIntent = new Intent(DownloadActivity_TestService.getExplicitIntent(service.activity, someIntent));
            Download download = service.downloads.get(service.pendingIndex);
            explicitIntent.putExtra("cmdType", 3);
            explicitIntent.putExtra("cmdExtra", download);
            service.activity.startService(explicitIntent);
            LinearLayout item = (LinearLayout) ((LayoutInflater) service.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_download, null);
            // The tag is the download id boxed as an Integer, so any lookup by tag must use an
            // Integer.
            item.setTag(Integer.valueOf(download.getId()));
            service.wrapLayout.addView(item);
            // The index advances only after the service call and the new row, so each click starts
            // exactly one download.
            service.pendingIndex++;
        }
    }
}
