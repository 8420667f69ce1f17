/*
 * Shows download progress rows and keeps them current from service broadcasts. onCreate registers
 * a DownloadReceiver for the download service broadcast action, seeds the downloads list with one
 * sample Download and hooks the add button to DownloadStartListener. Each broadcast carries a
 * Download under "cmdExtra"; the receiver finds the row in wrapLayout tagged with that Download's
 * id, rewrites its status label, sets the button label from the state code and rebinds the button
 * to a DownloadPauseResumeListener holding the newest Download. getExplicitIntent is a static
 * helper that turns a service intent into an explicit one when exactly one service matches it.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Download;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity_TestService extends BaseActivity {
    Activity activity;
    @ViewInject(R.id.button_add)
    private Button addButton;
    @ViewInject(R.id.wrap)
    LinearLayout wrapLayout;
    /**
     * Handed to the listeners through the activity; onCreate puts one hard-coded entry with id 66
     * in it, so broadcasts about that entry look for a row tagged with the Integer 66.
     */
    List<Download> downloads = new ArrayList<Download>();
int pendingIndex = 0;
    private BroadcastReceiver receiver;

    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        //retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks the package manager for every service whose intent filter matches the given
        // intent.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        //make sure only one match was found
        Intent explicitIntent = null;
        // Zero matches and more than one match both give null, so a caller must handle null; with
        // two matching services no choice is made between them.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            explicitIntent = null;
        } else {

            //get component info and create ComponentName
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            //create a new intent, add the original intent extras, and then
            //set the component
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }

        return explicitIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ViewUtils.inject(this);
        activity = this;

        // Only broadcasts with exactly this action reach the receiver, and it stays registered
        // until onDestroy.
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalbevex.dm.downloadService.broadcast");
        registerReceiver(receiver, filter);

        Download download = new Download();
        download.setId(66);
        download.setDownloadKey("http://vparse.example/?id=2643398&type=sohu");
        download.setDownloadType("mp4");
        download.setVodId(999);
        download.setDownloadTitle("01");
        download.setVodTitle("aa");
        download.setWaiting(true);
        downloads.add(download);

        addButton.setOnClickListener(new DownloadStartListener(this));
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows that and any other failure so super.onDestroy still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    class DownloadReceiver extends BroadcastReceiver {
        final DownloadActivity_TestService activity = DownloadActivity_TestService.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no Download under "cmdExtra" gives null and is ignored.
            Download cmd = (Download) intent.getSerializableExtra("cmdExtra");
            if (cmd != null) {
                // findViewWithTag compares with equals, so the boxed id must equal an Integer tag
                // on the row: id 66 finds the row tagged 66. Inside that row the children are
                // found by the String tags "status" and "button".
                LinearLayout row = (LinearLayout) wrapLayout.findViewWithTag(cmd.getId());
                TextView status = (TextView) row.findViewWithTag("status");
                // With vod title "aa" and download title "01" the label reads "aa01", then two
                // spaces, the percent, one space and the speed.
                status.setText(cmd.getVodTitle() + cmd.getDownloadTitle() + "  " + cmd.getPercent() + " " + cmd.getSpeed());

                Button btn = (Button) row.findViewWithTag("button");
                // Each state code picks one fixed label; a code outside 1, 4, 5, 6, 7, 8 and 9
                // leaves the button text as it was.
                if (cmd.getState() == 7) {
                    btn.setText("成功");
                }
                if (cmd.getState() == 9) {
                    btn.setText("重新");
                }
                if (cmd.getState() == 8) {
                    btn.setText("开始");
                }
                if (cmd.getState() == 1 || cmd.getState() == 4) {
                    btn.setText("暂停");
                }
                if (cmd.getState() == 6 || cmd.getState() == 5) {
                    btn.setText("继续");
                }

                // The listener is replaced on every broadcast, so a click acts on the latest
                // Download received for this row.
                btn.setOnClickListener(new DownloadPauseResumeListener(this, btn, cmd));

            }
        }
    }

}
