/*
 * Timer task that carries the typed keyword. If the search activity is still open, it posts a
 * SearchHintRunnable so the hint update runs on the UI thread rather than the timer thread.
 * Exceptions are swallowed.
 */
package com.jalbevex.dm.view;

import java.util.TimerTask;

public class SearchTimerTask extends TimerTask {
    public final String keyword;
    public final SearchTextWatcher textWatcher;

    public SearchTimerTask(SearchTextWatcher textWatcher, String keyword) {
        this.textWatcher = textWatcher;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            if (textWatcher.searchActivity.mContext != null && !textWatcher.searchActivity.mContext.isFinishing()) {
                textWatcher.searchActivity.runOnUiThread(new SearchHintRunnable(this));
            }
        } catch (Exception e) {
        }
    }
}
