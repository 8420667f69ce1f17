/*
 * Copies a checkbox's state into the Vod it was bound to, then tells the adapter's listener, if
 * any, passing the checkbox as the view.
 */
package com.jalbevex.dm.adapter;

import android.widget.CompoundButton;

import com.jalbevex.dm.model.Vod;

class VodCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final Vod vod;
    final VodAdapter owner;
    VodCheckListener(VodAdapter owner, Vod vod){
        this.owner = owner;
        this.vod = vod;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        vod.setChecked(buttonView.isChecked());
        if (owner.listener != null)
            owner.listener.onVodClick(buttonView);
    }
}
