/*
 * Runs the play activity's message loop: parse results start playback, parse failures retry web or
 * direct parsing up to mMaxParseTimes, player events update the view model, and an episode switch
 * saves status and restarts the page. The cases share state held on PlayActivity, namely mParse,
 * mMediaPlayer, mPlay and mCurrentParseTime, so the outcome depends on the order the messages
 * arrive in. Every loader failure code is turned into ON_PARSE_ERROR and enters the same
 * direct-parse retry path.
 */
package com.jalbevex.dm.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Parse;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.Vod;

import io.vov.vitamio.MediaPlayer;

import java.util.List;

class PlayHandler extends Handler {
    final PlayActivity owner;

    PlayHandler(PlayActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {

            default:
                break;

            // mCurrentParseTime counts attempts and is reset to 1 when an address arrives
            // (ON_WEBPARSE_SUCCESS and ON_PARSE_SUCCESS). If mMaxParseTimes were 3, two retries
            // would run before the error shows.
            case PlayActivity.ON_WEBPARSE_ERROR:
                // 重新解析
                if (owner.mCurrentParseTime >= owner.mMaxParseTimes) {
                    // At the limit no further parse starts and the counter stays as it is, so any
                    // later parse error also ends here.
                    owner.mViewModel.showParseError();
                    break;
                }
                // 加载webview解析并返回地址
                owner.mLoaderModel.loadWebParse();
                owner.mCurrentParseTime++;
                break;

            // Same retry limit as ON_WEBPARSE_ERROR, but for the direct parse.
            case PlayActivity.ON_PARSE_ERROR:
                // 重新解析
                if (owner.mCurrentParseTime >= owner.mMaxParseTimes) {
                    owner.mViewModel.showParseError();
                    break;
                }
                // 加载直连解析并返回地址
                owner.mLoaderModel.loadDirect();
                owner.mCurrentParseTime++;
                break;

            // obj is the prepared player. Without a saved Play record, playTime stays 0 and
            // playback starts from the beginning.
            case PlayActivity.ON_MEDIA_PREPARED:
                owner.mMediaPlayer = (MediaPlayer) message.obj;
                long playTime = 0L;
                try {
                    playTime = owner.db.findById(
                            Play.class,
                            owner.mPlay.getId()).getPlayTime();
                } catch (Exception e) {

                }
                try {
                    // A seek failure is ignored; the loading view is still hidden and the bars
                    // shown below.
                    owner.mMediaPlayer.seekTo(playTime);
                } catch (Exception e) {
                }
                owner.mViewModel.hideLoading();
                owner.mLoadingMin.setVisibility(View.VISIBLE);
                owner.mViewModel.showBars();
                break;

            case PlayActivity.ON_PROGRESS_UPDATE:
                try {
                    // This runs on every timer tick; while paused or before a player is prepared
                    // it does nothing, so mPlay keeps the last position recorded while playing.
                    if (owner.mMediaPlayer == null
                            || !owner.mMediaPlayer.isPlaying())
                        break;
                    owner.mViewModel.updateProgress();
                    owner.mPlay.setPlayTime(owner.mMediaPlayer
                            .getCurrentPosition());
                    break;
                } catch (Exception e) {
                    return;
                }

            case PlayActivity.ON_MEDIA_ERROR:
                owner.mViewModel.showPlayError();
                break;

            case PlayActivity.ON_VOD_SUCCESS:
                // Only the first element of the loader's list is used, so the list must hold at
                // least one Vod.
                owner.mVod = (Vod) ((List) message.obj).get(0);
                owner.mLoaderModel.buildPlayList();
                owner.mViewModel.initPlaylist();
                // The toggle and next buttons are enabled only with more than one episode; with a
                // single one they keep their earlier state.
                if (owner.mPlays.size() > 1) {
                    owner.mViewModel.enableToggleButton();
                    owner.mViewModel.enableNextButton();
                }
                owner.mViewModel.refreshCollectState();
                owner.mViewModel.showCollectButton();
                break;

            case PlayActivity.ON_MEDIA_TOGGLE:
                // Status is saved before mPlay is replaced, so it is recorded for the episode
                // being left.
                owner.saveStatus();
                // obj is the boxed Integer position from the episode list, and it indexes
                // mPlaysOrigin rather than mPlays.
                owner.mPlay = owner.mPlaysOrigin
                        .get((Integer) message.obj);
                try {
                    // The player is stopped only while it is playing, and initPage still runs for
                    // the new mPlay if stop throws.
                    if (owner.mMediaPlayer != null && owner.mMediaPlayer.isPlaying())
                        try {
                            owner.mMediaPlayer.stop();
                        } catch (Exception e) {
                        }
                    owner.mViewModel.initPage();
                } catch (Exception e) {
                }
                break;
            case PlayActivity.ON_WEBPARSE_SUCCESS:
                // Once an address arrives, the web view used for parsing is destroyed.
                if (owner.mWebView != null)
                    try {
                        owner.mWebView.destroy();
                    } catch (Exception e) {
                    }
                owner.mCurrentParseTime = 1;
                try {
                    // obj is the address found by the web parse, wrapped as an mp4 Parse.
                    owner.mParse = new Parse("mp4", (String) message.obj);
                } catch (Exception e) {
                    // A failure queues ON_WEBPARSE_ERROR, and the two calls below still run in
                    // this same pass before that message is handled.
                    owner.mHandler.sendEmptyMessage(PlayActivity.ON_WEBPARSE_ERROR);
                }
                owner.mViewModel.showPlayLoading();
                owner.mViewModel.playVideo();
                break;

            // obj is parse JSON. Spaces are stripped from the URL; an empty or missing URL, or bad
            // JSON, clears mParse and falls back to the direct parse.
            case PlayActivity.ON_PARSE_SUCCESS:
                owner.mCurrentParseTime = 1;
                Gson gson = new Gson();
                try {
                    owner.mParse = gson.fromJson((String) message.obj,
                            Parse.class);
                    // Example: a URL of "a b.mp4" becomes "ab.mp4"; a missing URL throws here and
                    // is handled by the catch below.
                    owner.mParse.setUrl(owner.mParse.getUrl().replace(" ", ""));//防止有空格
                    // With spaces already gone, trim only drops other leading or trailing
                    // whitespace such as tabs or newlines, so a URL made only of those counts as
                    // empty.
                    if (TextUtils.isEmpty(owner.mParse.getUrl().trim())) {

                        owner.mHandler.sendEmptyMessage(PlayActivity.ON_PARSE_ERROR);
                        owner.mParse = null;
                    }
                } catch (Exception e) {
                    owner.mHandler.sendEmptyMessage(PlayActivity.ON_PARSE_ERROR);
                    owner.mParse = null;
                }
                // Playback starts only if a usable parse survived; otherwise the queued
                // ON_PARSE_ERROR drives the retry.
                if (owner.mParse != null) {
                    owner.mViewModel.showPlayLoading();
                    owner.mViewModel.playVideo();
                }
                break;

            // Loader failures, including the Wi-Fi exception, go into the ON_PARSE_ERROR path, so
            // each counts against mMaxParseTimes.
            case LoaderModel.LOAD_DATA_FAILURE:
                owner.mHandler.sendEmptyMessage(PlayActivity.ON_PARSE_ERROR);
                break;

            case LoaderModel.LOAD_DATA_EXCEPTION:
                owner.mHandler.sendEmptyMessage(PlayActivity.ON_PARSE_ERROR);
                break;

            case LoaderModel.LOAD_Wifi_EXCEPTION:
                owner.mHandler.sendEmptyMessage(PlayActivity.ON_PARSE_ERROR);
                break;
        }
    }
}
