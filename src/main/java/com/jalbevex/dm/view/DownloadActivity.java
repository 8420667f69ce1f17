/*
 * Download screen: inflates activity_download, binds wrapLayout and addButton by annotation, and
 * gives add-button clicks to a DownloadAddListener built around this activity. It keeps a list of
 * Download entries, the current DownloadItem, a selected index starting at 0 and a reference to
 * itself in package-visible fields.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {


    @ViewInject(R.id.wrap)
    LinearLayout wrapLayout;
    @ViewInject(R.id.button_add)
    private Button addButton;

    List<Download> downloads = new ArrayList<Download>();
    DownloadItem downloadItem;
    int selectedIndex = 0;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);
        // Must follow setContentView so that the annotated views exist; addButton is null before
        // this call.
        ViewUtils.inject(this);
        activity = this;

        addButton.setOnClickListener(new DownloadAddListener(this));


    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, and the catch lets super.onDestroy still run.
            unregisterReceiver(this.receiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    private BroadcastReceiver receiver;


}
