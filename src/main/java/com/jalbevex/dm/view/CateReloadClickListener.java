package com.jalbevex.dm.view;

import android.view.View;

class CateReloadClickListener implements View.OnClickListener {

    final CateFragment.CateViewModel owner;

    CateReloadClickListener(CateFragment.CateViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Same as the retry listener: any click reruns initPage.
        owner.initPage();
    }

}
