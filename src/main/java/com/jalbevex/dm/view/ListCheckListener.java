package com.jalbevex.dm.view;

import android.view.View;

import com.jalbevex.dm.adapter.VodAdapter;

/**
 * A checked row only sends message 10 to the fragment's handler; no loading happens here.
 */
class ListCheckListener implements VodAdapter.OnVodClickListener {
    final ListFragment.ListViewModel owner;

    ListCheckListener(ListFragment.ListViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onVodClick(View view) {
        owner.fragment.handler.sendEmptyMessage(10);
    }
}
