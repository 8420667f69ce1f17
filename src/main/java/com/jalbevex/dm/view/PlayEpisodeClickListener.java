package com.jalbevex.dm.view;

import android.os.Message;
import android.view.View;

import com.jalbevex.dm.adapter.ButtonAdapter;

/**
 * Forwards an episode tap as ON_MEDIA_TOGGLE. obj must be a boxed Integer because PlayHandler
 * casts it back to Integer.
 */
class PlayEpisodeClickListener implements ButtonAdapter.OnButtonItemClickListener {
    final PlayActivity.PlayViewModel owner;

    PlayEpisodeClickListener(PlayActivity.PlayViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onItemClick(View view, int position) {
        Message message = new Message();
        message.what = PlayActivity.ON_MEDIA_TOGGLE;
        message.obj = Integer.valueOf(position);
        owner.activity.mHandler.sendMessage(message);
    }
}
