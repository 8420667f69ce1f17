/*
 * Opens PageActivity for a tapped category. It takes the Open at the clicked position in the
 * fragment's openList, clears its hide-back flag and passes it as a TYPE_OPEN BundleEx under the
 * "bundle" extra.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.adapter.CateAdapter;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;

class CateItemClickListener implements CateAdapter.OnCateItemClickListener {

    final CateFragment.CateViewModel owner;

    CateItemClickListener(CateFragment.CateViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes openList directly, so the adapter's order must match that list.
        Open open = owner.fragment.openList.get(position);
        Intent intent = new Intent(owner.fragment.getActivity(), PageActivity.class);
        open.setHideBack(false);
        BundleEx bundle = new BundleEx(open, BundleEx.TYPE_OPEN);
        intent.putExtra("bundle", bundle);
        owner.fragment.getActivity().startActivity(intent);
    }
}
