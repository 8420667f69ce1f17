/*
 * Opens PageActivity for a tapped search button and closes the search screen. The Open at that
 * position in the list given at construction is passed as a TYPE_OPEN BundleEx under "bundle".
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;

import java.util.List;

class SearchItemClickListener implements ButtonAdapter.OnButtonItemClickListener {

    final SearchFragment.SearchViewModel owner;
    private final List<Open> opList;

    SearchItemClickListener(SearchFragment.SearchViewModel owner, List<Open> opList){
        this.owner = owner;
        this.opList = opList;
    }

    @Override
    public void onItemClick(View view, int position) {
        Open open = opList.get(position);
        Intent intent = new Intent(owner.fragment.getActivity(), PageActivity.class);
        open.setHideBack(false);
        BundleEx bundle = new BundleEx(open, BundleEx.TYPE_OPEN);
        intent.putExtra("bundle", bundle);
        owner.fragment.getActivity().startActivity(intent);
        // finish() runs after startActivity, so the search activity leaves the back stack and Back
        // from the opened page skips it.
        owner.fragment.getActivity().finish();
    }

}
