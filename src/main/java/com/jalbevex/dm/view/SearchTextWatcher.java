/*
 * Reacts to each edit of the search box. It toggles the clear button and, for input that is not
 * blank, replaces any pending hint request with a new one whose result reaches SearchHandler.
 * Blank input hides the hint list instead.
 */
package com.jalbevex.dm.view;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Vod;

class SearchTextWatcher implements TextWatcher {

    final SearchFragment.SearchViewModel owner;

    SearchTextWatcher(SearchFragment.SearchViewModel owner){
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String input = owner.fragment.searchInput.getText().toString();
        // The clear button follows raw emptiness, while the request below checks trimmed text. For
        // example, input of only spaces shows the button but hides the hints.
        if (input.equals("")) {
            owner.fragment.clearButton.setVisibility(View.INVISIBLE);
        } else {
            owner.fragment.clearButton.setVisibility(View.VISIBLE);
        }

        if (!input.trim().equals("")) {
            // Old hints are cleared before the new request so they do not stay under the changed
            // text while it loads.
            owner.fragment.hintItems.clear();
            owner.fragment.hintAdapter.notifyDataSetChanged();

            // Cancelling the previous handle keeps only the latest request. For example, typing
            // "ab" fires a request for "a", then cancels it and fires one for "ab".
            if (owner.fragment.hintHandler != null)
                owner.fragment.hintHandler.cancel();

            // Asks for page 1 with 10 items. LOAD_DATA_SUCCESS is the hint case in SearchHandler.
            String url = StringUtil.format("http://api.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                    new String[]{"search", Uri.encode(input), "1", "10"});
            owner.fragment.hintHandler = owner.fragment.loader.LoadData(0, url, false, LoaderModel.LOAD_DATA_SUCCESS, null, Vod.class);
        } else {
            owner.fragment.hintList.setVisibility(View.GONE);
        }
    }

}
