/*
 * Passes a click on a category tile to the adapter's listener with the tile view and its bind-time
 * position. It calls the listener without checking it, relying on CateAdapter attaching it only
 * when one is set.
 */
package com.jalbevex.dm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class CateItemClickListener implements View.OnClickListener {
    private final int position;
    private final RecyclerView.ViewHolder holder;
    final CateAdapter owner;
    CateItemClickListener(CateAdapter owner, RecyclerView.ViewHolder holder, int position){
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        owner.listener.onItemClick(
                holder.itemView, position
        );
    }
}
