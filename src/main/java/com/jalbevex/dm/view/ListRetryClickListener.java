package com.jalbevex.dm.view;

import android.view.View;

 /**
  * Retry tap reloads the list page through initPage.
  */
 class ListRetryClickListener implements View.OnClickListener {
    final ListFragment.ListViewModel owner;

    ListRetryClickListener(ListFragment.ListViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onClick(View view) {
        owner.initPage();
    }
}
