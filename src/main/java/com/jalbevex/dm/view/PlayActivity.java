/*
 * Plays one episode of a video inside a fullscreen activity, starting from the Play passed in the
 * intent and choosing how to get a stream from its play type. An "mp4" play fetches its address
 * through the loader, a "webParse" play loads a page in an off-layout WebView and injects a script
 * that reports the video address back through JsBridge, and a "web" play is handed to
 * PageActivity. Loader results, script results and Vitamio player callbacks are all posted to
 * mHandler as Messages with the ON_* codes. Fields such as mPlay, mVod, mParse, mPlays and the
 * Boolean view tags are shared by the activity, the loader and the view model. Interstitial ads
 * are shown on prepare and on pause, rate-limited through SharedPreferences, and watch state is
 * written to db in onPause.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobads.InterstitialAd;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.download.DisplayUtil;
import com.jalbevex.dm.download.Logger;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Constants;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Parse;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.PlayList;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.model.Web;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the touch, error, info, prepared and buffering listener on the
 * VideoView in playVideo, and each callback either updates the buffering overlay directly or posts
 * a message to mHandler.
 */
public class PlayActivity extends BaseActivity implements View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    /**
     * Message codes used as Message.what for mHandler: ON_MEDIA_PREPARED carries the MediaPlayer
     * as obj, ON_MEDIA_TOGGLE carries a target index into mPlays, and ON_WEBPARSE_SUCCESS carries
     * the scraped source string; the two negative codes mark parse failures.
     */
    static final int ON_MEDIA_PREPARED          =  1;
    static final int ON_PROGRESS_UPDATE         =  2;
    static final int ON_MEDIA_ERROR             =  3;
    static final int ON_VOD_SUCCESS             =  4;
    static final int ON_MEDIA_TOGGLE            =  5;
    static final int ON_WEBPARSE_SUCCESS        =  6;
    static final int ON_PARSE_SUCCESS           =  7;
    static final int ON_WEBPARSE_ERROR          = -2;
    static final int ON_PARSE_ERROR             = -1;

    /**
     * Tells initPage whether this is the first load or a later episode re-selection, which takes a
     * shorter path.
     */
    private boolean isPageInit = false;


    Activity mContext;
    private View mView;

    @ViewInject(R.id.play_titlebar)             LinearLayout mTitleBar;
    @ViewInject(R.id.titlebar_left)             private LinearLayout mBtnBack;
    @ViewInject(R.id.titlebar_title)            private TextView mTitleBarTitle;
    @ViewInject(R.id.titlebar_collect)          private LinearLayout mBtnCollect;
    @ViewInject(R.id.titlebar_collect_pic)      private ImageView mBtnCollectPic;

    @ViewInject(R.id.surface_view)              private VideoView mVideoView;

    //加载
    @ViewInject(R.id.play_loading)              private LinearLayout mLoading;
    @ViewInject(R.id.play_loading_pic)          private ProgressBar mLoadingPic;
    @ViewInject(R.id.play_loading_txt)          private TextView mLoadingTxt;
    @ViewInject(R.id.play_hd)                   private TextView mHd;

    //缓冲
    @ViewInject(R.id.play_loadingmin)           LinearLayout mLoadingMin;
    @ViewInject(R.id.play_loadingmin_rate)      private TextView mLoadingMinRate;
    @ViewInject(R.id.play_loadingmin_percent)   private TextView mLoadingMinPercent;

    //播放状态与控制
    @ViewInject(R.id.play_cmdbar)               RelativeLayout mCmdBar;
    @ViewInject(R.id.play_bar_wrap)             private RelativeLayout mBarWrap;
    @ViewInject(R.id.play_status)               private TextView mStatus;
    @ViewInject(R.id.play_seekbar)              private SeekBar mSeekBar;
    @ViewInject(R.id.play_btn_play)             private LinearLayout mBtnPlay;
    @ViewInject(R.id.play_btn_play_pic)         private ImageView mBtnPlayPic;
    @ViewInject(R.id.play_btn_next)             private LinearLayout mBtnNext;
    @ViewInject(R.id.play_btn_next_pic)         private ImageView mBtnNextPic;
    @ViewInject(R.id.play_btn_toggle)           private LinearLayout mBtnToggle;
    @ViewInject(R.id.play_btn_toggle_txt)       private TextView mBtnToggleTxt;

    //快进提示
    @ViewInject(R.id.play_fast)                 LinearLayout mFast;
    @ViewInject(R.id.play_fast_txt)             TextView mFastTxt;

    @ViewInject(R.id.play_playlist)             private RecyclerView mPlaylist;
    @ViewInject(R.id.play_playlist_wrap)        private RelativeLayout mPlaylistWrap;

    /**
     * Both lists are refilled together by buildPlayList in the same order, so index i in mPlays
     * (what the playlist grid shows) describes the same episode as index i in mPlaysOrigin.
     */
    List<Open> mPlays = new ArrayList<Open>();
    List<Play> mPlaysOrigin = new ArrayList<Play>();

    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;
    private Handler mHideBarHandler;
    private Runnable mHideBarRunnable;
    int mMaxParseTimes                                  = 2;
    /**
     * initPage resets this to 1 whenever another episode is picked.
     */
    int mCurrentParseTime                               = 1;
    /**
     * In seconds; scheduleHideBar multiplies it by 1000, so the default hides the bars after 5000
     * ms.
     */
    private int mHideBarTimeout                         = 5;
    private GridLayoutManager mLayoutManager;

    private SharedPreferences mSharedPreferences;
    /**
     * These ad settings are read once in onCreate from the "new_setting" preferences; playAd must
     * equal 1 for timed ads, playAdTime is in minutes, and playAdType picks which ad library
     * showPopUpAd uses.
     */
    private int playAd;
    private long playAdShowLastTime;
    private int playAdTime;
    private int playAdType;
    private int playAdAutoHideTime;
    private boolean isPauseAdShow                           = false;
    private Handler adHandler;
    private Runnable adRunnable;
    boolean isBDshow                                        = false;

    private ButtonAdapter mButtonAdapter;

    /**
     * Request handles are kept so that a new request can cancel the previous one and onDestroy can
     * cancel whatever is still running.
     */
    private HttpHandler mVodHandler;
    private HttpHandler mParseHandler;

    /**
     * Created only by loadWebParse; it loads the episode page so the injected script can find a
     * video address.
     */
    WebView mWebView;

    PlayLoader mLoaderModel;
    PlayViewModel mViewModel;

    MediaPlayer mMediaPlayer;

    Parse mParse;
    Vod mVod;
    Play mPlay;

    /**
     * Single channel for asynchronous results: PlayLoader is built with it, JsBridge and the
     * player callbacks send to it, and onNextClick posts ON_MEDIA_TOGGLE to it.
     */
    Handler mHandler = new PlayHandler(this);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on stay set for the whole activity so the display does not
        // dim during playback.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play);
        // Must follow setContentView: it fills every @ViewInject field and binds the @OnClick
        // methods, and all later steps read those fields.
        ViewUtils.inject(this);
        mContext = this;
        // Root of the inflated layout, passed to the view model and used by hidePopUpAdBD to find
        // the ad container.
        mView = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        mViewModel = new PlayViewModel(mContext, mView);
        mLoaderModel = new PlayLoader(mContext, http, mHandler);
        // mPlay is read without a null check and is used by initPage right away, so the starter
        // must supply "extarPlay".
        mPlay = (Play) getIntent().getSerializableExtra("extarPlay");
        mSharedPreferences = mContext.getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: ads off (0), a 240-minute interval, type 0 and an
        // auto-hide value of 10.
        playAd = mSharedPreferences.getInt("setting_playAd", 0);
        playAdShowLastTime = mSharedPreferences.getLong("setting_playAdShowLastTime", 0);
        playAdTime = mSharedPreferences.getInt("setting_playAdTime", 240);
        playAdType = mSharedPreferences.getInt("setting_playAdType", 0);
        playAdAutoHideTime = mSharedPreferences.getInt("setting_playAdAutoHideTime", 10);
        // Runs last because it needs mPlay, the view model and the loader that were set up above.
        mViewModel.initPage();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
        }
        // Timers and pending requests are stopped first; the WebView and both ad objects are
        // destroyed inside their own try blocks so that a failure in one does not skip the others.
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
        }
        if (mVodHandler != null) {
            mVodHandler.cancel();
            mVodHandler = null;
        }
        if (mParseHandler != null) {
            mParseHandler.cancel();
            mParseHandler = null;
        }
        if (mWebView != null) {
            try {
                mWebView.destroy();
                mWebView = null;
            } catch (Exception ignored) { }
        }
        if (mBDad != null) {
            try {
                mBDad.destroy();
                mBDad = null;
            } catch (Exception ignored) { }
        }
        if (mGDTad != null) {
            try {
                mGDTad.destroy();
                mGDTad = null;
            } catch (Exception ignored) { }
        }
    }



    @Override
    protected void onPause(){
        // Saves watch state before the progress timer is stopped; showBars starts a new timer
        // through startProgressTimer when playback UI is shown again.
        this.saveStatus();
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
        super.onPause();
    }



    /**
     * Stamps mPlay with the current time and saves it; once mVod is known it re-reads the stored
     * Vod by id so that stored fields such as the collected flag are kept, falls back to mVod when
     * there is no row or the lookup fails, then marks it played and saves it.
     */
    final void saveStatus(){
        try {
            mPlay.setPlayDate(new Date().getTime());
            db.saveOrUpdate(mPlay);
        } catch (DbException e) {
            e.printStackTrace();
        }
        //保存最后观看状态
        if (mVod != null) {
            //把该条数据重新查询，然后更新
            Vod localVod = mVod;
            try {
                localVod = db.findById(Vod.class, mVod.getId());
                if (localVod == null) {
                    localVod = mVod;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            localVod.setPlayed(true);
            localVod.setPlayDate(new Date().getTime());
            try {
                db.saveOrUpdate(localVod);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }




    @OnClick(R.id.titlebar_left)
    public void onFinishClick(View view) {
        this.finish();
    }




    @OnClick(R.id.play_loading)
    public void onLoadingClick(View view) {
        mLoading.setVisibility(View.GONE);
    }



    @OnClick(R.id.play_btn_play)
    public void onPlayClick(View view) {
        // The tag is the enabled flag set by enablePlayButton and disablePlayButton; while it is
        // false the click does nothing, and a missing player also returns early.
        if ((Boolean) view.getTag()) {
            if (mMediaPlayer == null) {
                return;
            }
            try {
                // Pausing switches the icon to play and requests a forced ad; exceptions thrown by
                // the player during the toggle are swallowed so the click never crashes.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mBtnPlayPic.setImageResource(R.drawable.player_play);
                    isBDshow = false;
                    // A pause passes forced = true, which forces the ad past the setting and
                    // interval checks.
                    this.showPopUpAd(true);
                } else {
                    mMediaPlayer.start();
                    // Only AD_TYPE_BD shows its ad in ad_container, so only that container is
                    // hidden on resume.
                    if (playAdType == Constants.AD_TYPE_BD) {
                        hidePopUpAdBD();
                    }
                    mBtnPlayPic.setImageResource(R.drawable.player_pause);
                }
            } catch (Exception ignored) {

            }
        }
    }



    @OnClick(R.id.play_btn_next)
    public void onNextClick(View view) {
        // Finds the entry flagged current and posts ON_MEDIA_TOGGLE with the next index, wrapping
        // from the last entry to 0: with 5 entries and current at 2 the index sent is 3, with
        // current at 4 it is 0. If no entry is flagged current, nothing is sent.
        if ((Boolean) mBtnNext.getTag()) {
            for (Open p : mPlays) {
                if (p.isCurrent()) {
                    int nextIndex = mPlays.indexOf(p);
                    Message msg = new Message();
                    msg.what = ON_MEDIA_TOGGLE;
                    if (nextIndex != -1) {
                        if (nextIndex == mPlays.size() -1) {
                            nextIndex = 0;
                            msg.obj = nextIndex;
                        } else {
                            nextIndex = nextIndex + 1;
                            msg.obj = nextIndex;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }



    @OnClick(R.id.play_btn_toggle)
    public void onToggleClick(View view) {
        // Only acts once enableToggleButton has set the tag; it hides both bars so they do not
        // cover the playlist, then flips the playlist overlay between shown and hidden.
        if ((Boolean) mBtnToggle.getTag()) {
            mTitleBar.setVisibility(View.GONE);
            mCmdBar.setVisibility(View.GONE);
            mPlaylistWrap.setVisibility(mPlaylistWrap.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }



    @OnClick(R.id.play_playlist_wrap)
    public void onPlayListWrapClick(View view) {
        mPlaylistWrap.setVisibility(View.GONE);
    }



    @OnClick(R.id.play_wrap)
    public void onBarClick(View view) {
        // Any pending hide is cancelled first so that an older countdown cannot hide bars that are
        // just being shown; when the bars are shown, a fresh 5 s countdown starts.
        mViewModel.cancelHideBar();
        if (mTitleBar.getVisibility() == View.VISIBLE) {
            mTitleBar.setVisibility(View.GONE);
            mCmdBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            // The command bar appears only while its tag is unset or true; enableControls sets it
            // to true once playback controls are ready.
            if (mCmdBar.getTag() == null || (boolean) mCmdBar.getTag()) {
                mCmdBar.setVisibility(View.VISIBLE);
            }
            mViewModel.scheduleHideBar();
        }
    }



    @OnClick(R.id.titlebar_collect)
    public void onCollectClick(View view) {
        //把该条数据重新查询，然后更新
        Vod localVod = mVod;
        try {
            localVod = db.findById(Vod.class, mVod.getId());
            if (localVod == null) {
                localVod = mVod;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if ((boolean) mBtnCollectPic.getTag()) {//取消收藏
            localVod.setCollected(false);
            mViewModel.showTip(R.drawable.ic_tip_collect_cancel, R.string.tip_collect_cancel, true);
            mBtnCollectPic.setTag(false);
            mBtnCollectPic.setImageResource(R.drawable.collect_white);
        } else {//收藏
            localVod.setCollected(true);
            mViewModel.showTip(R.drawable.ic_tip_collect, R.string.tip_collect, true);
            mBtnCollectPic.setTag(true);
            mBtnCollectPic.setImageResource(R.drawable.collect_cur);
        }
        try {
            db.saveOrUpdate(localVod);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so views under the VideoView still receive
        // their own click handling.
        return false;
    }



    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors are turned into ON_MEDIA_ERROR on mHandler; returning true reports the error as
        // handled.
        mHandler.sendEmptyMessage(ON_MEDIA_ERROR);
        return true;
    }



    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses the view and shows the small overlay with rate and percent
        // cleared, and buffering end resumes and hides it; for a rate change, extra is shown as
        // is, so 320 becomes "320kb/s". Every info code returns true.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mVideoView.pause();
                mLoadingMin.setVisibility(View.VISIBLE);
                mLoadingMinRate.setText("");
                mLoadingMinPercent.setText("");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mVideoView.start();
                mLoadingMin.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                mLoadingMinRate.setText(extra + "kb/s");
                break;
        }
        return true;
    }



    @Override
    public void onPrepared(MediaPlayer mp) {
        // Speed is reset to normal before ON_MEDIA_PREPARED is posted with the player as obj; the
        // ad call is not forced, so it shows only when playAd is 1 and the interval has passed.
        mp.setPlaybackSpeed(1.0f);
        Message msg = new Message();
        msg.what = ON_MEDIA_PREPARED;
        msg.obj = mp;
        mHandler.sendMessage(msg);
        this.showPopUpAd(false);
    }



    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent goes straight into the overlay, for example 45 becomes "45%".
        mLoadingMinPercent.setText(percent + "%");
    }



    //广告相关
    InterstitialAd mBDad;
    InterstitialAD mGDTad;

    public void showPopUpAd(boolean forced) {
        // The last show time is re-read from preferences on each call, so the interval also counts
        // ads shown by earlier instances of this activity.
        playAdShowLastTime = mSharedPreferences.getLong("setting_playAdShowLastTime", 0);
        // By operator precedence forced alone is enough: a pause shows an ad even when playAd is
        // not 1 and the interval has not passed. Otherwise playAd must be 1 and at least
        // playAdTime minutes must have passed; the default 240 gives 240 * 1000 * 60 = 14,400,000
        // ms.
        if (playAd == 1 && (((new Date().getTime() - playAdShowLastTime) >= (playAdTime * 1000 * 60))) || forced) {
            if (playAdType == Constants.AD_TYPE_GDT) {
                showPopUpAdGDT(forced);
            } else if (playAdType == Constants.AD_TYPE_BD) {
                showPopUpAdBD(forced);
            }
            // The time is recorded and committed after every attempt that passes the check,
            // including forced pause ads, so a pause also restarts the interval.
            playAdShowLastTime = new Date().getTime();
            mSharedPreferences.edit().putLong("setting_playAdShowLastTime", playAdShowLastTime).commit();
        }

    }

    /**
     * Any previous GDT interstitial is destroyed before a new one is built with this activity as
     * its listener's target; loadAD starts the load, and failures are ignored so playback is not
     * affected.
     */
    public void showPopUpAdGDT(boolean forced) {
        try {
            if (mGDTad != null) {
                try {
                    mGDTad.destroy();
                    mGDTad = null;
                } catch (Exception ignored) { }
            }
            mGDTad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
            mGDTad.setADListener(new PlayGdtAdListener(this));
            mGDTad.loadAD();

        } catch (Exception ignored) { }
    }


    /**
     * Same pattern as the GDT path: destroy any previous ad, build a new one, attach a listener
     * tied to this activity and start loading, ignoring exceptions.
     */
    public void showPopUpAdBD(boolean forced) {
        if (mBDad != null) {
            try {
                mBDad.destroy();
                mBDad = null;
            } catch (Exception ignored) { }
        }

        try {
            mBDad = new InterstitialAd(this, "YOUR_BAIDU_AD_PLACE_ID");
            mBDad.setListener(new PlayBaiduAdListener(this));
            mBDad.loadAd();
        } catch (Exception ignored) { }
    }

    boolean isBdClick = false;

    /**
     * Looks up ad_container under mView; a missing view or a different view type throws, and that
     * exception is ignored.
     */
    public void hidePopUpAdBD() {
        try {
            ((RelativeLayout) mView.findViewById(R.id.ad_container)).setVisibility(View.GONE);
        } catch (Exception ignored) { }
    }



    //JS相关
    //注册为网页中的JsCallback对象
    class JsBridge {

        /**
         * Called first by the injected script and only logs.
         */
        @JavascriptInterface
        public void jsInit() {
            Logger.log("jsInit");
        }

        /**
         * src is the video address found in the page, or empty when none was found in time.
         */
        @JavascriptInterface
        public void showSource(String src) {
            if (TextUtils.isEmpty(src)) {
                mHandler.sendEmptyMessage(ON_WEBPARSE_ERROR);
                return;
            }
            // The result is posted to mHandler instead of touching views here; the success message
            // carries src as obj.
            Message msg = new Message();
            msg.what = ON_WEBPARSE_SUCCESS;
            msg.obj = src;
            mHandler.sendMessage(msg);
        }
    }



    /**
     * Built with the activity's http client and mHandler, so each LoadData call reports back as
     * the ON_* code it is given.
     */
    class PlayLoader extends LoaderModel {

        public PlayLoader(Context context, HttpUtils client, Handler handler) {
            super(context, client, handler);
        }

        public void loadDirect() {//加载直接播放地址
            // A WebView left from an earlier webParse play is destroyed and any pending parse
            // request cancelled before the play key is requested; the result arrives as
            // ON_PARSE_SUCCESS.
            if (mWebView != null) {
                try {
                    mWebView.destroy();
                } catch (Exception ignored) { }
            }
            if (mParseHandler != null) {//有正在执行的请求
                try {
                    mParseHandler.cancel();
                    mParseHandler = null;
                } catch (Exception ignored) { }
            }
            mParseHandler = mLoaderModel.LoadData(0, mPlay.getPlayKey(), false, ON_PARSE_SUCCESS, LoaderModel.LOAD_DATA_NONE, null);
        }

        public void loadWebParse() {//加载网页解析，初始化网页解析操作
            if (mWebView != null) {
                try {
                    mWebView.destroy();
                } catch (Exception ignored) { }
            }
            if (mParseHandler != null) {//有正在执行的请求
                try {
                    mParseHandler.cancel();
                    mParseHandler = null;
                } catch (Exception ignored) { }
            }
            // A new WebView is built each time, after any earlier one has been destroyed above.
            mWebView = new WebView(mContext);

            //获取设置对象，开启JavaScript支持。
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);

            //注册JS回调接口
            mWebView.addJavascriptInterface(new JsBridge(), "JsCallback");
            //设置user-agent,为Safari浏览器
            settings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");

            PlayCustomViewChromeClient chromeClient = new PlayCustomViewChromeClient(this);

            mWebView.setWebViewClient(new ParseWebViewClient());
            mWebView.setWebChromeClient(chromeClient);
            // For a webParse play the play key is the page URL; loading it starts the chain in
            // ParseWebViewClient: onPageStarted arms an 8 s timeout and onPageFinished injects the
            // polling script.
            mWebView.loadUrl(mPlay.getPlayKey());
        }

        public void loadVod() {//加载当前影片资料
            // Any earlier metadata request is cancelled; the vod id is substituted into the URL
            // template, and the response is parsed as Vod and posted as ON_VOD_SUCCESS.
            if (mVodHandler != null) {
                mVodHandler.cancel();
            }
            mVodHandler = mLoaderModel.LoadData(0, StringUtil.format("http://sdata.example/appdata/vod.php?id=%s", new String[]{String.valueOf(mPlay.getVodId())}), true, ON_VOD_SUCCESS, null, Vod.class);
        }

        /**
         * Scans every playlist for a play whose id equals mPlay's; break leaves only the inner
         * loop, so if the id appears in several lists the last match wins, for example a match in
         * lists 1 and 2 returns 2. The result is 0 when nothing matches.
         */
        public int findCurrentPlayListIndex() {//查找当前播放列表顺序索引
            int playListIndex = 0;
            for (PlayList playlist : mVod.getPlayList()) {
                for (Play p : playlist.getPlays()) {
                    if (p.getId() == mPlay.getId()) {
                        playListIndex = mVod.getPlayList().indexOf(playlist);
                        break;
                    }
                }
            }
            return playListIndex;
        }

        public void buildPlayList(){//建立播放列表
            // Starts from the list found by id, then prefers the first playlist whose plays
            // contain mPlay by equals.
            List<Play> playList =  mVod.getPlayList().get(this.findCurrentPlayListIndex()).getPlays();
            for (PlayList playlist : mVod.getPlayList()) {
                if (playlist.getPlays().contains(mPlay)) {
                    playList = playlist.getPlays();
                    break;
                }
            }
            try {
                // Entries are built in a temporary list and the shared lists are only cleared
                // afterwards, so an exception while building leaves the old contents in place.
                // mPlays is refilled in place because initPlaylist handed this same list object to
                // ButtonAdapter.
                List<Open> listtemp = new ArrayList<Open>();
                for (Play play : playList) {
                    // Exactly the entries whose id equals mPlay's id are flagged current;
                    // onNextClick looks for that flag.
                    listtemp.add(new Open("", play.getPlayType(), play.getPlayKey(), play.getPlayTitle(), mPlay.getId() == play.getId()));
                }
                mPlays.clear();
                mPlays.addAll(listtemp);
                mPlaysOrigin.clear();
                mPlaysOrigin.addAll(playList);
            } catch (Exception ignored) { }
        }
    }



    /**
     * Holds all screen changes; buttons record their enabled state as a Boolean tag, which the
     * click handlers read before acting.
     */
    class PlayViewModel extends ViewModel {

        final PlayActivity activity = PlayActivity.this;

        public PlayViewModel(Context context, View view) {
            super(context, view);
        }

        @Override
        public void initPage() {//初始化页面
            // On the first call the bars are shown, loading starts according to the play type,
            // controls stay disabled until playback is ready, and the Vod metadata request is
            // started.
            if (!isPageInit) {//初始化页面
                //重置样式
                mPlaylistWrap.setVisibility(View.GONE);
                mViewModel.showParseLoading();
                mBarWrap.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.VISIBLE);
                mTitleBarTitle.setText("《" + mPlay.getVodTitle() + "》" + mPlay.getPlayTitle());
                //加载播放
                if (mPlay.getPlayType().equals("mp4")) {
                    mLoaderModel.loadDirect();
                } else if (mPlay.getPlayType().equals("webParse")) {
                    mLoaderModel.loadWebParse();
                } else if (mPlay.getPlayType().equals("web")) {
                    Web w = new Web(mPlay.getPlayKey(), mPlay.getVodTitle() + mPlay.getPlayTitle());
                    Intent intent = new Intent(mContext, PageActivity.class);
                    intent.putExtra("bundle", new BundleEx(w, BundleEx.TYPE_WEB));
                    mContext.startActivity(intent);
                    PlayActivity.this.finish();
                } else {
                    mHandler.sendEmptyMessage(ON_MEDIA_ERROR);
                }
                isPageInit = true;
                mCmdBar.setVisibility(View.GONE);
                this.resetControls();
                this.disableNextButton();
                this.disableToggleButton();
                //加载影片资料
                mLoaderModel.loadVod();
                //标记初始化完成
                isPageInit = true;
            } else {//影片重选
                // This branch uses whatever mPlay now holds, so mPlay must already be the chosen
                // episode; it also needs mVod and the adapter that initPlaylist creates, because
                // it rebuilds and refreshes the playlist.
                mCurrentParseTime = 1;
                mPlaylistWrap.setVisibility(View.GONE);
                mViewModel.showParseLoading();
                this.resetControls();
                //加载播放
                if (mPlay.getPlayType().equals("mp4")) {
                    mLoaderModel.loadDirect();
                } else if (mPlay.getPlayType().equals("webParse")) {
                    mLoaderModel.loadWebParse();
                } else if (mPlay.getPlayType().equals("web")) {
                    Web w = new Web(mPlay.getPlayKey(), mPlay.getVodTitle() + mPlay.getPlayTitle());
                    Intent intent = new Intent(mContext, PageActivity.class);
                    intent.putExtra("bundle", new BundleEx(w, BundleEx.TYPE_WEB));
                    mContext.startActivity(intent);
                    PlayActivity.this.finish();
                } else {
                    mHandler.sendEmptyMessage(ON_MEDIA_ERROR);
                }
                mTitleBarTitle.setText("《" + mPlay.getVodTitle() + "》" + mPlay.getPlayTitle());
                mLoaderModel.buildPlayList();
                mButtonAdapter.refresh();
            }
        }

        /**
         * The icon and tag show collected only when a stored row exists and is marked collected;
         * onCollectClick reads that tag.
         */
        public void refreshCollectState(){//更新收藏按钮状态
            try {
                Vod localvod = db.findById(Vod.class, mVod.getId());
                mBtnCollectPic.setImageResource((localvod != null && localvod.isCollected()) ? R.drawable.collect_cur : R.drawable.collect_white);
                mBtnCollectPic.setTag((localvod != null && localvod.isCollected()));
            } catch (Exception ignored) { }
        }

        public void setLoadingIcon(int resourceid){//更改加载图标
            Drawable drawable = mContext.getResources().getDrawable(resourceid);
            // A 54 dp square scaled by screen density: at a density of 3.0 the bounds are 162 by
            // 162 pixels.
            drawable.setBounds(0, 0, (int)(DisplayUtil.getDensity((Activity)mContext) * 54.0), (int)(DisplayUtil.getDensity((Activity)mContext) * 54.0));
            mLoadingPic.setIndeterminateDrawable(drawable);
        }

        public void initPlaylist(){//初始化播放列表
            // When the Vod has no playlists nothing is set up, so mButtonAdapter stays unset.
            if (mVod.getPlayList().size() < 1) {
                return;
            }
            try {
                // Three-column grid over mPlays; the item click listener is given this view model.
                mLayoutManager = new GridLayoutManager(mContext, 3);
                mPlaylist.setLayoutManager(mLayoutManager);
                mButtonAdapter = new ButtonAdapter(mContext, mPlays, R.layout.item_btn_play);
                mButtonAdapter.setCurrentTextColor(R.color.white);
                mButtonAdapter.setCurrentBackground(R.drawable.background_btn_play_cur);
                mButtonAdapter.setNormalTextColor(R.color.white);
                mButtonAdapter.setNormalBackground(R.drawable.selector_btn_play);
                mButtonAdapter.setOnItemClickListener(new PlayEpisodeClickListener(this));
                mPlaylist.setAdapter(mButtonAdapter);
                mPlaylist.setVisibility(View.VISIBLE);
            } catch (Exception ignored) { }
        }

        /**
         * Needs mParse to be set. The Referer is the stream URL itself, and all header lines are
         * packed into one map entry under "headers", each ending in CRLF.
         */
        public void playVideo(){//播放视频
            HashMap<String, String> headers = new HashMap<String, String>();
            String headerLines = "Referer:" + mParse.getUrl() + "\r\n" +
                    "User-Agent:Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) " +
                    "AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1" +
                    "\r\n";
            headers.put("headers", headerLines);
            mVideoView.setVideoURI(Uri.parse(mParse.getUrl()), headers);
            mVideoView.setOnPreparedListener(PlayActivity.this);
            mVideoView.setOnErrorListener(PlayActivity.this);
            mVideoView.setOnInfoListener(PlayActivity.this);
            mVideoView.setOnBufferingUpdateListener(PlayActivity.this);
            mVideoView.setOnTouchListener(PlayActivity.this);
            // Playback starts and then seeks to the saved play time; a failed seek is ignored, so
            // playback continues from wherever it started.
            mVideoView.start();
            try {
                mVideoView.seekTo(mPlay.getPlayTime());
            } catch (Exception ignored) { }
        }

        public void hideLoading(){//隐藏加载
            mLoading.setVisibility(View.GONE);
        }

        public void showCollectButton(){//展示收藏按钮
            mBtnCollect.setVisibility(View.VISIBLE);
        }

        /**
         * Turns on the controls, restarts the hide countdown from zero and starts the
         * once-per-second progress timer.
         */
        public void showBars(){//展示顶栏和底栏
            this.enableControls();
            this.cancelHideBar();
            mTitleBar.setVisibility(View.VISIBLE);
            mCmdBar.setVisibility(View.VISIBLE);
            this.scheduleHideBar();
            this.startProgressTimer();
        }

        public void startProgressTimer(){//启动播放状态计时器
            // The previous timer and task are cancelled so that only one progress timer runs; the
            // new one fires immediately and then every 1000 ms on the Timer's background thread.
            if (mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }
            if (mUpdateTimerTask != null) {
                mUpdateTimerTask.cancel();
                mUpdateTimerTask = null;
            }
            mUpdateTimer = new Timer();
            mUpdateTimerTask = new PlayProgressTimerTask(this);
            mUpdateTimer.scheduleAtFixedRate(mUpdateTimerTask, 0, 1000);
        }

        /**
         * The runnable and handler are created lazily and reused; Handler() binds to the calling
         * thread's looper. Earlier posts are not removed here, so callers call cancelHideBar
         * first.
         */
        public void scheduleHideBar(){//延时隐藏顶栏和底栏
            if (mHideBarRunnable == null) {
                mHideBarRunnable = new PlayHideControlsRunnable(this);
            }
            if (mHideBarHandler == null) {
                mHideBarHandler = new Handler();
            }
            mHideBarHandler.postDelayed(mHideBarRunnable, mHideBarTimeout * 1000);
        }

        public void cancelHideBar(){//取消隐藏顶栏和底栏
            if (mHideBarHandler != null && mHideBarRunnable != null) {
                mHideBarHandler.removeCallbacks(mHideBarRunnable);
            }
        }

        /**
         * Times come from the player in ms: a position of 125000 gives 125000/60000 = 2 and 125 %
         * 60 = 5, shown as "02:05".
         */
        public void updateProgress(){//设置播放进度
            if (mMediaPlayer == null) {
                return;
            }
            mStatus.setText(this.padTwoDigits(mMediaPlayer.getCurrentPosition() / 60000) + ":" + this.padTwoDigits((mMediaPlayer.getCurrentPosition() / 1000) % 60)
                    + "/" + this.padTwoDigits(mMediaPlayer.getDuration() / 60000) + ":" + this.padTwoDigits((mMediaPlayer.getDuration() / 1000) % 60));
            try {
                // The long literal keeps the product from overflowing int: 10000 × 3600000 exceeds
                // the int range. With position 125000 and duration 3600000 the progress is 347 out
                // of 10000. A zero duration throws and the exception is ignored; out-of-range
                // values are skipped.
                int progress = (int) (10000L * mMediaPlayer.getCurrentPosition()/ mMediaPlayer.getDuration());
                if (progress >= 0 && progress <= 10000) {
                    mSeekBar.setProgress(progress);
                }
            } catch (Exception ignored) { }
            try {
                mBtnPlayPic.setImageResource(mMediaPlayer.isPlaying() ? R.drawable.player_pause : R.drawable.player_play);
            } catch (Exception ignored) { }
        }

        public String padTwoDigits(long n) {//补全时长格式
            // Single digits get a leading zero: 5 becomes "05", and 12 stays "12".
            return n <= 9 ? "0" + n : String.valueOf(n);
        }

        /**
         * Used before every load so that old status and HD text from the previous episode do not
         * show while parsing.
         */
        public void resetControls(){//重置播放界面UI元素
            this.disablePlayButton();
            this.disableSeekBar();
            mStatus.setText("");
            mHd.setText("");
        }

        public void enableControls(){//启用播放界面UI元素
            this.enablePlayButton();
            this.enableSeekBar();
            // A true tag lets onBarClick show the command bar again.
            mCmdBar.setTag(true);
        }

        public void disablePlayButton(){
            mBtnPlayPic.setImageResource(R.drawable.player_play_unable);
            mBtnPlay.setTag(false);
        }

        public void enablePlayButton(){
            mBtnPlayPic.setImageResource(R.drawable.player_play);
            mBtnPlay.setTag(true);
        }

        public void disableNextButton(){
            mBtnNextPic.setImageResource(R.drawable.player_next_unable);
            mBtnNext.setTag(false);
        }

        public void enableNextButton(){
            mBtnNextPic.setImageResource(R.drawable.player_next);
            mBtnNext.setTag(true);
        }

        public void disableSeekBar(){
            // The max of 10000 matches the scale updateProgress uses; the listener is attached
            // only when the bar is enabled, and a new listener is attached on each enable.
            mSeekBar.setThumbOffset(0);
            mSeekBar.setMax(10000);
            mSeekBar.setEnabled(false);
        }

        public void enableSeekBar(){
            mSeekBar.setThumbOffset(0);
            mSeekBar.setMax(10000);
            mSeekBar.setEnabled(true);
            mSeekBar.setOnSeekBarChangeListener(new PlaySeekBarListener(this));
        }

        public void disableToggleButton(){
            mBtnToggle.setTag(false);
            // The tag gates onToggleClick, and the text colour shows whether the toggle is
            // enabled.
            mBtnToggleTxt.setTextColor(PlayActivity.this.getResources().getColor(R.color.play_disable));
        }

        public void enableToggleButton(){
            mBtnToggle.setTag(true);
            mBtnToggleTxt.setTextColor(PlayActivity.this.getResources().getColor(R.color.white));
        }

        /**
         * All four loading and error states reuse the single mLoading overlay with a different
         * icon and text; tapping it runs onLoadingClick, which hides it.
         */
        public void showParseLoading(){//显示解析中
            mLoading.setVisibility(View.VISIBLE);
            this.setLoadingIcon(R.drawable.tipdialog_loading);
            mLoadingTxt.setText(R.string.tip_parse_loading);
        }

        public void showPlayLoading(){//显示播放加载中
            mLoading.setVisibility(View.VISIBLE);
            this.setLoadingIcon(R.drawable.tipdialog_loading);
            mLoadingTxt.setText(R.string.tip_play_loading);
        }

        public void showParseError(){//显示解析错误
            mLoading.setVisibility(View.VISIBLE);
            this.setLoadingIcon(R.drawable.tipdialog_alert);
            mLoadingTxt.setText(R.string.tip_parse_error);
        }

        public void showPlayError(){//显示播放错误
            mLoading.setVisibility(View.VISIBLE);
            this.setLoadingIcon(R.drawable.tipdialog_alert);
            mLoadingTxt.setText(R.string.tip_play_error);
        }

    }


    /**
     * Page events drive the scraping: a timeout is posted when a page starts, the script is
     * injected when it finishes, and a load error reports ON_WEBPARSE_ERROR.
     */
    class ParseWebViewClient extends WebViewClient {

        final PlayActivity activity = PlayActivity.this;

        /**
         * Becomes true once onPageFinished runs and is never reset to false in this client.
         */
        boolean isPageFinished = false;

        private ParseWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isPageFinished = true;
            //注入脚本，轮询页面中的video地址并回调给JsCallback
            view.loadUrl("javascript:(function(){window.JsCallback.jsInit();function getSrc(){var s='';try{var v=document.getElementsByTagName('video');var f=document.getElementsByTagName('iframe');v.length&&(s=v[0].src);f.length&&(f[0].contentDocument.getElementsByTagName('video').length&&(s=f[0].contentDocument.getElementsByTagName('video')[0].src))}catch(e){}return s}var c=0;var a=window.setInterval(function(){var s=getSrc();if(s||c>=30){window.JsCallback.showSource(s);window.clearInterval(a)}c++},200)})();");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start posts another timeout runnable 8 × 1000 = 8000 ms later on a new
            // handler for the current thread.
            Handler handler = new Handler();
            handler.postDelayed(new PlayParseTimeoutRunnable(this), 8 * 1000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors go to mHandler as the same code that showSource sends for an empty
            // source.
            mHandler.sendEmptyMessage(ON_WEBPARSE_ERROR);
        }
    }
}
