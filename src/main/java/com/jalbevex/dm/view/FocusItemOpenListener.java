/*
 * Opens PageActivity for the fragment's open item. It first calls setHideBack(false) on the item,
 * then wraps the item in a BundleEx of type TYPE_OPEN under the "bundle" extra.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.model.BundleEx;

class FocusItemOpenListener implements View.OnClickListener {
    final FocusItemFragment fragment;

    FocusItemOpenListener(FocusItemFragment focusItemFragment) {
        fragment = focusItemFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PageActivity.class);
        fragment.open.setHideBack(false);
        intent.putExtra("bundle", new BundleEx(fragment.open, BundleEx.TYPE_OPEN));
        fragment.getActivity().startActivity(intent);
    }
}
