/*
 * Runnable that triggers a refresh of the recommend fragment's listView when it runs.
 */
package com.jalbevex.dm.view;

class RecommendRefreshRunnable implements Runnable {

    final RecommendFragment.RecommendViewModel owner;

    RecommendRefreshRunnable(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.listView.refresh();
    }

}
