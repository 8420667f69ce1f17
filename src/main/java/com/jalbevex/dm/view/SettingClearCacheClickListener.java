/*
 * Clears the image cache from the settings dialog. It closes the dialog, shows a loading tip,
 * deletes each file directly inside Glide's photo cache directory, then shows a success tip.
 */
package com.jalbevex.dm.view;

import android.app.AlertDialog;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalbevex.dm.R;
import com.jalbevex.dm.widget.dialog.TipDialog;

import java.io.File;

class SettingClearCacheClickListener implements View.OnClickListener {

    final SettingFragment fragment;
    private final AlertDialog dialog;

    SettingClearCacheClickListener(SettingFragment fragment, AlertDialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        TipDialog mTipDialog = new TipDialog(fragment.getActivity());
        mTipDialog.showTip(R.drawable.tipdialog_loading, R.string.page_setting_cache_deleting, false);

        // File.delete returns false on a subdirectory that is not empty, and the success tip is
        // shown whatever these calls return.
        if (Glide.getPhotoCacheDir(fragment.getActivity()).isDirectory()) {
            for (File c : Glide.getPhotoCacheDir(fragment.getActivity()).listFiles()) {
                c.delete();
            }
        }

        mTipDialog.showTip(R.drawable.ic_tip_success, R.string.page_setting_clearcache_success, true);
    }

}
