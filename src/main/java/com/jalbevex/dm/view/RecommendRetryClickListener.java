package com.jalbevex.dm.view;

import android.view.View;

/**
 * Any click restarts the whole page load through initPage.
 */
class RecommendRetryClickListener implements View.OnClickListener {

    final RecommendFragment.RecommendViewModel owner;

    RecommendRetryClickListener(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.initPage();
    }

}
