/*
 * Click listener that lets the vod detail page retry loading by calling its view model's initPage.
 */
package com.jalbevex.dm.view;

import android.view.View;

class VodRetryClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;

    VodRetryClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the page through initPage.
        owner.initPage();
    }

}
