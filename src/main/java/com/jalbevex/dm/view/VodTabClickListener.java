/*
 * Selects the play list whose index is stored as an Integer tag on the clicked view.
 */
package com.jalbevex.dm.view;

import android.view.View;

class VodTabClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;

    VodTabClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.selectPlayList((int) v.getTag());
    }

}
