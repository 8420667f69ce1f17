/*
 * Handles a tap on a Vod row. Outside check mode it starts PageActivity with the Vod wrapped in a
 * BundleEx under the extra key "bundle"; in check mode it flips the Vod's checked flag, mirrors it
 * on the checkbox and notifies the adapter's listener.
 */
package com.jalbevex.dm.adapter;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.view.PageActivity;

class VodClickListener implements View.OnClickListener {
    private final Vod vod;
    private final VodAdapter.VodViewHolder holder;
    final VodAdapter owner;
    VodClickListener(VodAdapter owner, Vod vod, VodAdapter.VodViewHolder holder){
        this.owner = owner;
        this.vod = vod;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        if (!owner.checkMode) {
            Intent intent = new Intent(owner.context, PageActivity.class);
            intent.putExtra("bundle", new BundleEx(vod, BundleEx.TYPE_VOD));
            owner.context.startActivity(intent);
        } else {
            vod.setChecked(!vod.isChecked());
            // Changing the box also runs its VodCheckListener, which writes the same value back to
            // the Vod.
            holder.checkBox.setChecked(vod.isChecked());
            if (owner.listener != null)
                owner.listener.onVodClick(v);
        }
    }
}
