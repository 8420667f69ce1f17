/*
 * Runs on the UI thread for a SearchTimerTask: it stops the pending timer, then shows or hides
 * search hints for the task's keyword.
 */
package com.jalbevex.dm.view;

public class SearchHintRunnable implements Runnable {
    public final SearchTimerTask timerTask;

    public SearchHintRunnable(SearchTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.textWatcher.searchActivity.cancelPendingSearch();
        timerTask.textWatcher.searchActivity.updateHintVisibility(timerTask.keyword);
    }
}
