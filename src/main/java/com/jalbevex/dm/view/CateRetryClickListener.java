/*
 * Click listener that lets the category page retry loading by calling its view model's initPage.
 */
package com.jalbevex.dm.view;

import android.view.View;

class CateRetryClickListener implements View.OnClickListener {

    final CateFragment.CateViewModel owner;

    CateRetryClickListener(CateFragment.CateViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the page through initPage.
        owner.initPage();
    }

}
