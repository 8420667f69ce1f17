/*
 * Forwards a click on one button row to the adapter's listener, passing the row view and the
 * position captured at bind time; with no listener set the click does nothing.
 */
package com.jalbevex.dm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ButtonItemClickListener implements View.OnClickListener {
    private final int position;
    private final RecyclerView.ViewHolder holder;
    final ButtonAdapter owner;
    ButtonItemClickListener(ButtonAdapter owner, RecyclerView.ViewHolder holder, int position){
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onItemClick(holder.itemView, position);
        }
    }
}
