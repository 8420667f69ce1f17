// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer: a thin wrapper that hands every call on to
// the android.widget.VideoView that owns the android.media.MediaPlayer (so the view's own state
// stays in step), and the playback speed to the player. Only the members this app calls.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private final android.media.MediaPlayer player;
    private final android.widget.VideoView view;

    /** Wraps an Android player; view is the VideoView that owns it. */
    public MediaPlayer(android.media.MediaPlayer player, android.widget.VideoView view) {
        this.player = player;
        this.view = view;
    }

    public void start() {
        view.start();
    }

    public void pause() {
        view.pause();
    }

    public void stop() {
        view.stopPlayback();
    }

    public boolean isPlaying() {
        return view.isPlaying();
    }

    /** Position in milliseconds. */
    public void seekTo(long msec) {
        view.seekTo((int) msec);
    }

    /** Milliseconds. */
    public long getCurrentPosition() {
        return view.getCurrentPosition();
    }

    /** Milliseconds; -1 when not known. */
    public long getDuration() {
        return view.getDuration();
    }

    /** Sets the playback speed (API 23+); left alone when it already has that speed. */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            // A non-zero speed also starts a paused player, so only change it when it differs.
            if (player.getPlaybackParams().getSpeed() != speed) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
        } catch (RuntimeException ignored) {
        }
    }
}
