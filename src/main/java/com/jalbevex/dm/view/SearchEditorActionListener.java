package com.jalbevex.dm.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final SearchFragment.SearchViewModel owner;

    SearchEditorActionListener(SearchFragment.SearchViewModel owner){
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard search action or a hardware Enter. event can be null, so it is
        // checked first. A hardware key comes on key-down and again on key-up: only the key-down
        // searches.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                owner.doSearch();
            // True consumes the action; anything else gets default handling.
            return true;
        }
        return false;
    }

}
