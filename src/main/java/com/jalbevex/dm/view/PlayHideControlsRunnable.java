/*
 * Runnable that hides the play activity's title bar and command bar by setting both to GONE, so
 * they take no space in the layout.
 */
package com.jalbevex.dm.view;

import android.view.View;

 class PlayHideControlsRunnable implements Runnable {
    final PlayActivity.PlayViewModel owner;

    PlayHideControlsRunnable(PlayActivity.PlayViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void run() {
        owner.activity.mTitleBar.setVisibility(View.GONE);
        owner.activity.mCmdBar.setVisibility(View.GONE);
    }
}
