/*
 * Applies collect-page updates on the handler's thread, chosen by message code. Code 9 reloads the
 * page. Code 10 recounts checked entries and sets the check-all text, the count badge and the
 * delete button. Code 11 enters edit mode and reloads. A successful load shows the content, merges
 * the received list through the loader and refreshes the adapter. Any other code is ignored.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.LoaderModel;

import java.util.List;

class CollectFragmentHandler extends Handler {
    final CollectFragment fragment;

    CollectFragmentHandler(CollectFragment collectFragment) {
        fragment = collectFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 9:
                fragment.viewModel.initPage();
                return;
            case 10:
                int checked = 0;
                for (int i = 0; i < fragment.vodList.size(); i++) {
                    if (fragment.vodList.get(i).isChecked()) {
                        checked++;
                    }
                }
                // An empty list gives 0 == 0, so the text becomes uncheckall even though nothing
                // is checked. With 3 of 3 checked it also reads uncheckall, and with 2 of 3 it
                // reads checkall.
                if (checked == fragment.vodList.size()) {
                    fragment.checkAllButton.setText(R.string.uncheckall);
                } else {
                    fragment.checkAllButton.setText(R.string.checkall);
                }
                // With at least one entry checked, the count is shown (for example "2") and delete
                // is enabled; with none, the count is hidden and delete is disabled.
                if (checked >= 1) {
                    fragment.checkCountView.setText(String.valueOf(checked));
                    fragment.checkCountView.setVisibility(View.VISIBLE);
                    fragment.viewModel.updateDeleteButton(true);
                    return;
                }
                fragment.checkCountView.setVisibility(View.GONE);
                fragment.viewModel.updateDeleteButton(false);
                return;
            case 11:
                // editMode is forced to true rather than flipped, and only then are the view
                // model's toggle and reload called.
                fragment.editMode = true;
                fragment.viewModel.toggleEditMode();
                fragment.viewModel.initPage();
                return;
            // msg.obj must be a List. The page is marked as having data before loading, so if
            // syncWithServer throws, the error is only printed and that state stays.
            case LoaderModel.LOAD_DATA_SUCCESS:
                fragment.viewModel.showPageContent();
                fragment.viewModel.setHasData(true);
                try {
                    fragment.loader.syncWithServer((List) msg.obj);
                    fragment.adapter.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
