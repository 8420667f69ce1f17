/*
 * Links the play screen's seek bar to the player, treating progress as a fraction of 10000 of the
 * duration. Dragging pauses playback, cancels the bar auto-hide and shows a target and total time
 * readout. Releasing seeks, hides the readout, schedules the hide again and restarts playback.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.SeekBar;

 class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayActivity.PlayViewModel owner;

    PlaySeekBarListener(PlayActivity.PlayViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the text. Example: a duration of 600000 ms at progress 2500 gives
        // 150000 ms, so the readout parts are 2 and 30 against a total of 10 and 0.
        if (fromUser)
            owner.activity.mFastTxt.setText(
                    owner.padTwoDigits((long) (owner.activity.mMediaPlayer.getDuration() * ((double) progress / 10000D) / 60000D))
                    + ":" + owner.padTwoDigits((long) (owner.activity.mMediaPlayer.getDuration() * ((double) progress / 10000D) / 1000D % 60D))
                    + "/" + owner.padTwoDigits(owner.activity.mMediaPlayer.getDuration() / 60000L)
                    + ":" + owner.padTwoDigits(owner.activity.mMediaPlayer.getDuration() / 1000L % 60L));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.activity.mFast.setVisibility(View.VISIBLE);
        owner.cancelHideBar();
        owner.activity.mMediaPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            long position = (long) ((double) owner.activity.mMediaPlayer.getDuration() * ((double) seekBar
                    .getProgress() / 10000D));
            // The check keeps the seek between 0 and the duration; a failed seek is ignored and
            // playback still resumes below.
            if (position >= 0L && position <= owner.activity.mMediaPlayer.getDuration())
                owner.activity.mMediaPlayer.seekTo(position);
        } catch (Exception exception) {
        }
        owner.activity.mFast.setVisibility(View.GONE);
        owner.scheduleHideBar();
        owner.activity.mMediaPlayer.start();
    }
}
