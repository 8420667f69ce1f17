package com.jalbevex.dm.view;

import android.view.View;
import android.widget.LinearLayout;

class SearchHideHistoryClickListener implements View.OnClickListener {

    final SearchFragment.SearchViewModel owner;
    private final LinearLayout ll_search_history_title;

    SearchHideHistoryClickListener(SearchFragment.SearchViewModel owner, LinearLayout ll_search_history_title){
        this.owner = owner;
        this.ll_search_history_title = ll_search_history_title;
    }

    @Override
    public void onClick(View v) {
        // Clears stored history, then hides the title row given at construction.
        owner.fragment.loader.clearHistory();
        ll_search_history_title.setVisibility(View.GONE);
    }

}
