/*
 * Opens a tag listing in PageActivity. A click builds an Open from fixed "list" and "tag" values
 * plus the tag string given at construction, which is also set as arg1, and sends it as a
 * TYPE_OPEN BundleEx.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;

class VodTagClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;
    private final String tag;

    VodTagClickListener(VodFragment.VodViewModel owner, String tag){
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        Open open = new Open("", "list", "tag", tag, false);
        open.setArg1(tag);
        Intent intent = new Intent(owner.fragment.getActivity(), PageActivity.class);
        open.setHideBack(false);
        BundleEx bundle = new BundleEx(open, BundleEx.TYPE_OPEN);
        intent.putExtra("bundle", bundle);
        owner.fragment.getActivity().startActivity(intent);
    }

}
