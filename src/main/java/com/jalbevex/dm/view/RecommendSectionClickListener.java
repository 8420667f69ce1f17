/*
 * Opens PageActivity to list the recommend section. The click builds a Cate, clears its hide-back
 * flag and sends it as the "bundle" extra.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Cate;

class RecommendSectionClickListener implements View.OnClickListener {

    final RecommendFragment.RecommendViewModel owner;

    RecommendSectionClickListener(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The Cate is built here rather than read from a list: type "new", the localized section
        // title, and TYPE_LIST.
        Cate cate = new Cate();
        cate.setCateType("new");
        cate.setCateName(owner.fragment.getResources().getString(R.string.page_recommend_section));
        Intent intent = new Intent(owner.fragment.getActivity(), PageActivity.class);
        cate.setHideBack(false);
        BundleEx bundle = new BundleEx(cate, BundleEx.TYPE_LIST);
        intent.putExtra("bundle", bundle);
        // getActivity() returns null once the fragment is detached, so this call needs the click
        // to arrive while the fragment is attached.
        owner.fragment.getActivity().startActivity(intent);
    }

}
