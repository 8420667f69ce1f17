package com.jalbevex.dm.view;

import android.view.View;

class VodReloadClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;

    VodReloadClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Same as the retry listener: any click reruns initPage.
        owner.initPage();
    }

}
