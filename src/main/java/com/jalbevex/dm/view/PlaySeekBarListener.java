package com.jalbevex.dm.view;

import android.view.View;
import android.widget.SeekBar;

 /**
  * Seek bar progress runs from 0 to 10000 as a fraction of duration. Dragging pauses playback, and
  * releasing seeks and resumes.
  */
 class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayActivity.PlayViewModel owner;

    PlaySeekBarListener(PlayActivity.PlayViewModel playviewmodel) {
        owner = playviewmodel;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags update the preview text. Minutes are not wrapped into hours. For a
        // 5,400,000 ms duration at progress 2500: 1,350,000 ms, shown as 22:30/90:00.
        if (flag)
            owner.activity.mFastTxt.setText(
                    owner.padTwoDigits((long) (owner.activity.mMediaPlayer.getDuration() * ((double) i / 10000D) / 60000D))
                    + ":" + owner.padTwoDigits((long) (owner.activity.mMediaPlayer.getDuration() * ((double) i / 10000D) / 1000D % 60D))
                    + "/" + owner.padTwoDigits(owner.activity.mMediaPlayer.getDuration() / 60000L)
                    + ":" + owner.padTwoDigits(owner.activity.mMediaPlayer.getDuration() / 1000L % 60L));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        owner.activity.mFast.setVisibility(View.VISIBLE);
        owner.cancelHideBar();
        owner.activity.mMediaPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        try {
            // Example: progress 5000 of a 600,000 ms duration seeks to 300,000 ms. Out-of-range
            // targets are skipped, and seek errors are ignored.
            long l = (long) ((double) owner.activity.mMediaPlayer.getDuration() * ((double) seekbar
                    .getProgress() / 10000D));
            if (l >= 0L && l <= owner.activity.mMediaPlayer.getDuration())
                owner.activity.mMediaPlayer.seekTo(l);
        } catch (Exception exception) {
        }
        // Runs even after a failed seek, so the overlay always closes and playback resumes.
        owner.activity.mFast.setVisibility(View.GONE);
        owner.scheduleHideBar();
        owner.activity.mMediaPlayer.start();
    }
}
