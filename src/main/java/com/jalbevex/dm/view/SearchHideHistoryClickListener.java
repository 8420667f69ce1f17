/*
 * Wires the clear control of the search history block to the fragment's loader. The container to
 * hide is fixed at construction rather than looked up on each click.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.LinearLayout;

class SearchHideHistoryClickListener implements View.OnClickListener {

    final SearchFragment.SearchViewModel owner;
    private final LinearLayout historyWrap;

    SearchHideHistoryClickListener(SearchFragment.SearchViewModel owner, LinearLayout historyWrap){
        this.owner = owner;
        this.historyWrap = historyWrap;
    }

    @Override
    public void onClick(View v) {
        // Clears stored history, then hides the history block given at construction.
        owner.fragment.loader.clearHistory();
        historyWrap.setVisibility(View.GONE);
    }

}
