package com.jalbevex.dm.view;

import android.view.View;

/**
 * Same as the retry listener: any click reruns initPage.
 */
class RecommendReloadClickListener implements View.OnClickListener {

    final RecommendFragment.RecommendViewModel owner;

    RecommendReloadClickListener(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.initPage();
    }

}
