/*
 * Runnable that triggers a refresh of the search fragment's resultList when it runs.
 */
package com.jalbevex.dm.view;

class SearchRefreshRunnable implements Runnable {

    final SearchFragment.SearchViewModel owner;

    SearchRefreshRunnable(SearchFragment.SearchViewModel owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.resultList.refresh();
    }

}
