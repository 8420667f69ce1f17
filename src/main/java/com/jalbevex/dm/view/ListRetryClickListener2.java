package com.jalbevex.dm.view;

import android.view.View;

 /**
  * Same retry action as ListRetryClickListener: reloads via iniPage.
  */
 class ListRetryClickListener2 implements View.OnClickListener {
    final ListFragment.ListViewModel owner;

    ListRetryClickListener2(ListFragment.ListViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onClick(View view) {
        owner.iniPage();
    }
}
