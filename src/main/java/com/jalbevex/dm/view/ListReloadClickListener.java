/*
 * Keeps the ListViewModel it was built with and calls its initPage on every click.
 */
package com.jalbevex.dm.view;

import android.view.View;

 /**
  * Same action as ListRetryClickListener: reloads via initPage.
  */
 class ListReloadClickListener implements View.OnClickListener {
    final ListFragment.ListViewModel owner;

    ListReloadClickListener(ListFragment.ListViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onClick(View view) {
        owner.initPage();
    }
}
