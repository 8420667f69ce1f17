// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView: an android.widget.VideoView that takes
// Vitamio's listener interfaces and hands them io.vov.vitamio.MediaPlayer wrappers around the
// Android player. Layout tag: <io.vov.vitamio.widget.VideoView ...> ((Context, AttributeSet)).
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends android.widget.VideoView {

    /** Android's "network bandwidth" info; its extra is kbit/s, reported as DOWNLOAD_RATE_CHANGED. */
    private static final int ANDROID_MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private android.media.MediaPlayer currentPlayer;
    private MediaPlayer currentWrapper;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hookPrepared();
    }

    /** The wrapper for this Android player, made once per player. */
    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        if (mp != currentPlayer || currentWrapper == null) {
            currentPlayer = mp;
            currentWrapper = new MediaPlayer(mp, this);
        }
        return currentWrapper;
    }

    private void hookPrepared() {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                MediaPlayer w = wrap(mp);
                // android.widget.VideoView offers no buffering listener; take the player's own
                // from here on.
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer p, int percent) {
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(wrap(p), percent);
                        }
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared(w);
                }
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        if (l == null) {
            super.setOnErrorListener(null);
            return;
        }
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return l.onError(wrap(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        if (l == null) {
            super.setOnInfoListener(null);
            return;
        }
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                // 701 / 702 (buffering start / end) are the same codes on both.
                if (what == ANDROID_MEDIA_INFO_NETWORK_BANDWIDTH) {
                    what = MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED;
                }
                return l.onInfo(wrap(mp), what, extra);
            }
        });
    }

    /**
     * Vitamio takes player options; its "headers" option holds the request headers as
     * "Name:value" lines ending in CRLF. Android's player takes them as a map of name to value.
     */
    @Override
    public void setVideoURI(Uri uri, Map<String, String> options) {
        Map<String, String> headers = new HashMap<String, String>();
        String lines = options == null ? null : options.get("headers");
        if (lines != null) {
            for (String line : lines.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        super.setVideoURI(uri, headers);
    }

    /** Position in milliseconds. */
    public void seekTo(long msec) {
        super.seekTo((int) msec);
    }
}
