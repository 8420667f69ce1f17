/*
 * Opens PageActivity for a tapped recommend category button. The Open at that position in the
 * fragment's categoryItems gets its hide-back flag cleared and is passed as a TYPE_OPEN BundleEx
 * under the "bundle" extra.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;

class RecommendItemClickListener implements ButtonAdapter.OnButtonItemClickListener {

    final RecommendFragment.RecommendViewModel owner;

    RecommendItemClickListener(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position must be a valid index into categoryItems, otherwise get throws.
        Open open = owner.fragment.categoryItems.get(position);
        Intent intent = new Intent(owner.fragment.getActivity(), PageActivity.class);
        open.setHideBack(false);
        BundleEx bundle = new BundleEx(open, BundleEx.TYPE_OPEN);
        intent.putExtra("bundle", bundle);
        owner.fragment.getActivity().startActivity(intent);
    }

}
