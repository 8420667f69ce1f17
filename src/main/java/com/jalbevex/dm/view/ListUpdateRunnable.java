package com.jalbevex.dm.view;

import java.util.List;

/**
 * Applies loaded items to ListFragment's list. loadType 11 replaces the list; any other value
 * appends to it.
 */
class ListUpdateRunnable implements Runnable {
    final ListHandler owner;
    private final int loadType;
    private final List items;

    ListUpdateRunnable(ListHandler handler, int loadType, List items) {
        owner = handler;
        this.loadType = loadType;
        this.items = items;
    }

    @Override
    public void run() {
        // The page counter is the next page to load. Refresh clears earlier items and, having
        // loaded page one, sets it to page two. Load more advances it by one.
        if (loadType == 11) {
            owner.owner.vods.clear();
            owner.owner.page = 2;
        } else {
            owner.owner.page++;
        }
        owner.owner.loader.appendVods(items);
        owner.owner.adapter.notifyDataSetChanged();
        owner.owner.viewModel.stopLoading(loadType);
        owner.owner.viewModel.showPageContent();
    }
}
