/*
 * Cancel button listener for a settings dialog. A tap cancels the AlertDialog it was built with,
 * which also fires that dialog's cancel listener if one is set.
 */
package com.jalbevex.dm.view;

import android.app.AlertDialog;
import android.view.View;

class SettingCancelClickListener implements View.OnClickListener {

    final SettingFragment fragment;
    private final AlertDialog dialog;

    SettingCancelClickListener(SettingFragment fragment, AlertDialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

}
