/*
 * Robolectric tests launch PlayActivity with a Play taken from the vod.php data and check how each
 * play type reaches a stream URL, how the controls behave, and what is stored on collect and on
 * leaving. They also cover the ad interval, retries and errors. The helpers vod, play and launch
 * build the activity's Intent just as the vod page does. waitForVideo waits for the VideoView's
 * URI, and prepare reports the player ready with a 600000 ms duration; controls are only exercised
 * after prepare. Delayed work is advanced with ShadowLooper and pumpUntil. The activity's fields
 * mParse, mHandler, mPlays, mPlay, mVod, mGDTad and mWebView are read directly, so tests break if
 * they are renamed or hidden.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.model.Web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayActivity as the vod page opens it (a Play in "extarPlay"), against the server replacement.
 * The video view is Robolectric's ShadowVideoView: it keeps the URI, position and play state, and
 * the test plays the player's part by calling the listeners the app registered on it. The X5
 * WebView runs on the system WebView, which runs no script here: the test calls the registered
 * JsCallback the way the injected script would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends TestSupport {

    @Test
    public void mp4PlayResolvesItsKeyAndPlaysTheParsedUrl() throws Exception {
        // Episode 0 of vod 6 is play 6101. The loading view is up before its key has been
        // resolved.
        PlayActivity a = launch(play(6, 0)).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_loading).getVisibility());
        ShadowVideoView video = waitForVideo(a, "6101.mp4");
        assertEquals("http://media.example/media/6101.mp4", a.mParse.getUrl());
        // the stream is asked for with the referer and the mobile user agent
        Map<String, String> headers = ReflectionHelpers.getField(a.findViewById(R.id.surface_view), "mHeaders");
        assertEquals("http://media.example/media/6101.mp4", headers.get("Referer"));
        assertTrue(headers.get("User-Agent").contains("iPhone"));
        // An mp4 play goes straight to the play-loading tip; a webParse play shows the
        // parse-loading tip first.
        assertEquals(str(R.string.tip_play_loading), text(a, R.id.play_loading_txt));
        // The ready callback hides the loading view, shows the command bar and starts playback.
        prepare(a, video);
        assertEquals(View.GONE, a.findViewById(R.id.play_loading).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_cmdbar).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // a parse answer without its url falls back to the direct parse
        a.mHandler.sendMessage(a.mHandler.obtainMessage(7, "{\"type\":\"mp4\"}"));
        ShadowLooper.idleMainLooper();
        // The check is that mParse, after handling message 7, still carries the same media URL as
        // before.
        pumpUntil(() -> a.mParse != null);
        assertEquals("http://media.example/media/6101.mp4", a.mParse.getUrl());
    }

    @Test
    public void webParsePlayInjectsTheScriptAndPlaysTheSourceFound() throws Exception {
        // Episode 1 of vod 5 is a webParse play, asserted first so the rest of the test means what
        // it says.
        Play play = play(5, 1);
        assertEquals("webParse", play.getPlayType());
        PlayActivity a = launch(play).get();
        assertEquals(str(R.string.tip_parse_loading), text(a, R.id.play_loading_txt));
        android.webkit.WebView page = (android.webkit.WebView) a.mWebView.getView();
        ShadowWebView shadowPage = shadowOf(page);
        // The X5 view loads the play key itself as a page, which is the source of the stream URL.
        assertEquals(play.getPlayKey(), shadowPage.getLastLoadedUrl());
        shadowPage.getWebViewClient().onPageFinished(page, play.getPlayKey());
        // When the page finishes, the activity loads a javascript: URL whose script calls back
        // through showSource.
        assertTrue(shadowPage.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowPage.getLastLoadedUrl().contains("window.JsCallback.showSource("));
        PlayActivity.JsBridge bridge = (PlayActivity.JsBridge) shadowPage.getJavascriptInterface("JsCallback");
        bridge.jsInit();
        // Calling jsInit and then showSource by hand does the script's part; the URL it passes
        // becomes the video URI.
        bridge.showSource("http://media.example/media/5102.mp4");
        ShadowVideoView video = waitForVideo(a, "5102.mp4");
        prepare(a, video);
        assertEquals(View.GONE, a.findViewById(R.id.play_loading).getVisibility());
    }

    @Test
    public void webPlayOpensTheWebPageAndClosesThePlayer() throws Exception {
        // Episode 2 of vod 5 is a web play: the activity starts a web page of fragment type 11 and
        // finishes itself without playing.
        Play play = play(5, 2);
        PlayActivity a = launch(play).get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        BundleEx bundle = (BundleEx) next.getSerializableExtra("bundle");
        assertEquals(11, bundle.getFragmentType());
        assertTrue(bundle.getBaseObject() instanceof Web);
        assertTrue(a.isFinishing());
    }

    @Test
    public void controlsPauseSeekHideAndShowBuffering() throws Exception {
        PlayActivity a = launch(play(6, 0)).get();
        ShadowVideoView video = waitForVideo(a, "6101.mp4");
        prepare(a, video);
        // play / pause
        a.findViewById(R.id.play_btn_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // The play button's icon shows the action a tap would take, so pausing shows the play
        // icon.
        assertEquals(R.drawable.player_play, icon(a, R.id.play_btn_play_pic));
        a.findViewById(R.id.play_btn_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.player_pause, icon(a, R.id.play_btn_play_pic));
        // seek bar: preview while dragging, seek and resume on release
        SeekBar bar = a.findViewById(R.id.play_seekbar);
        // The listener is read from the SeekBar's private field so the drag can be driven step by
        // step.
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        seek.onStartTrackingTouch(bar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_fast).getVisibility());
        // Starting a drag shows the preview and pauses the video.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        bar.setProgress(2500);
        seek.onProgressChanged(bar, 2500, true);
        // Progress 2500 is previewed as 02:30 of the 10:00 video that prepare set up.
        assertEquals("02:30/10:00", text(a, R.id.play_fast_txt));
        seek.onStopTrackingTouch(bar);
        // On release the video seeks to 150000 ms, a quarter of the 600000 ms duration, then
        // resumes, and the preview hides.
        assertEquals(150000, position(a));
        assertEquals(View.GONE, a.findViewById(R.id.play_fast).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the progress timer shows the position
        pumpUntil(() -> "02:30/10:00".equals(text(a, R.id.play_status)));
        // the bars hide after five seconds and come back on a tap
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_titlebar).getVisibility());
        // 4900 ms leaves the bars up; 100 ms more, 5000 in all, hides both the title bar and the
        // command bar.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, a.findViewById(R.id.play_titlebar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.play_cmdbar).getVisibility());
        // A tap on the player area brings both bars back.
        a.findViewById(R.id.play_wrap).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_titlebar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_cmdbar).getVisibility());
        // buffering state from the player's info codes
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(a.findViewById(R.id.surface_view), "mOnInfoListener");
        View buffering = a.findViewById(R.id.play_loadingmin);
        // A buffering end while not buffering leaves the indicator hidden.
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, buffering.getVisibility());
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, buffering.getVisibility());
        // A buffering start shows the small indicator and pauses playback.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        info.onInfo(new MediaPlayer(), 703, 512);   // Android's bandwidth info, in kbit/s
        // The rate is shown as the info extra value followed by "kb/s".
        assertEquals("512kb/s", text(a, R.id.play_loadingmin_rate));
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, buffering.getVisibility());
        // Buffering end hides the indicator and resumes playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void nextWrapsRoundAndTheEpisodeListSwitchesEpisode() throws Exception {
        // Play 6102 is the second and last episode of vod 6's first list.
        PlayActivity a = launch(play(6, 1)).get();
        prepare(a, waitForVideo(a, "6102.mp4"));
        // The next button's tag turns true only once the episode list has loaded; before that,
        // next has nothing to move to.
        pumpUntil(() -> (Boolean) a.findViewById(R.id.play_btn_next).getTag());
        assertEquals(2, a.mPlays.size());
        // next from the last episode wraps round to the first
        a.findViewById(R.id.play_btn_next).performClick();
        waitForVideo(a, "6101.mp4");
        assertEquals(6101, a.mPlay.getId());
        assertTrue(text(a, R.id.titlebar_title).endsWith("第1话"));
        assertTrue(a.mPlays.get(0).isCurrent());
        // the episode list opens, and a tap on an episode plays it and closes the list
        a.findViewById(R.id.play_btn_toggle).performClick();
        View list = a.findViewById(R.id.play_playlist_wrap);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Opening the episode list hides the title bar.
        assertEquals(View.GONE, a.findViewById(R.id.play_titlebar).getVisibility());
        RecyclerView episodes = a.findViewById(R.id.play_playlist);
        // Laying out at 1280x720 makes the RecyclerView bind its items; without it,
        // findViewHolderForAdapterPosition returns null.
        layout(list);
        RecyclerView.ViewHolder second = episodes.findViewHolderForAdapterPosition(1);
        assertEquals("第2话", ((TextView) second.itemView.findViewById(R.id.btn)).getText().toString());
        second.itemView.performClick();
        waitForVideo(a, "6102.mp4");
        assertEquals(6102, a.mPlay.getId());
        // Picking an episode plays it and closes the list.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(a.mPlays.get(1).isCurrent());
    }

    @Test
    public void collectTogglesFromTheTitleBarAndShowsTheStoredState() throws Exception {
        ActivityController<PlayActivity> c = launch(play(6, 0));
        PlayActivity a = c.get();
        View collect = a.findViewById(R.id.titlebar_collect);
        // The collect button shows only once the vod is known, so the test waits for it.
        pumpUntil(() -> collect.getVisibility() == View.VISIBLE);
        // collect_white marks not collected and collect_cur collected; a click switches the icon
        // and the stored Vod row together.
        assertEquals(R.drawable.collect_white, icon(a, R.id.titlebar_collect_pic));
        collect.performClick();
        assertEquals(R.drawable.collect_cur, icon(a, R.id.titlebar_collect_pic));
        assertTrue(db().findById(Vod.class, 6).isCollected());
        // The first activity is torn down before relaunching, so the second can only learn the
        // state from the database.
        c.pause().stop().destroy();

        PlayActivity again = launch(play(6, 0)).get();
        View collect2 = again.findViewById(R.id.titlebar_collect);
        pumpUntil(() -> collect2.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.collect_cur, icon(again, R.id.titlebar_collect_pic));
        collect2.performClick();
        assertEquals(R.drawable.collect_white, icon(again, R.id.titlebar_collect_pic));
        assertFalse(db().findById(Vod.class, 6).isCollected());
    }

    @Test
    public void leavingSavesThePositionForHistoryVodPageAndReopening() throws Exception {
        ActivityController<PlayActivity> c = launch(play(6, 1));
        PlayActivity a = c.get();
        ShadowVideoView video = waitForVideo(a, "6102.mp4");
        prepare(a, video);
        // The vod must be loaded before leaving, since pause marks the stored Vod as played.
        pumpUntil(() -> a.mVod != null);
        ((android.widget.VideoView) a.findViewById(R.id.surface_view)).seekTo(123000);
        // The seek reaches mPlay's play time only after the progress timer copies it across, so
        // the test waits for that.
        pumpUntil(() -> a.mPlay.getPlayTime() == 123000);
        // Pausing the activity stores the Play under id 6102 with its position and play date, and
        // flags vod 6 as played.
        c.pause();
        Play saved = db().findById(Play.class, 6102L);
        assertEquals(123000, saved.getPlayTime());
        assertTrue(saved.getPlayDate() > 0);
        assertTrue(db().findById(Vod.class, 6).isPlayed());
        c.stop().destroy();

        // Fragment type 1 lists the history; vod 6 shows by its title and finished status.
        FragmentActivity history = open(new BaseObject(), 1);
        pumpUntil(() -> shows(history.getWindow().getDecorView(), "时光之海"));
        assertTrue(shows(history.getWindow().getDecorView(), "已完结"));

        Vod vod = vod(6);
        // Fragment type 0 opens the vod page for the Vod object as vod.php serves it.
        FragmentActivity vodPage = open(vod, 0);
        // The play flag names the episode saved on pause, 第2話, after the play prefix string.
        pumpUntil(() -> shows(vodPage.getWindow().getDecorView(), str(R.string.play_vod_prefix) + "第2话"));
        VodFragment fragment = null;
        for (Fragment f : vodPage.getSupportFragmentManager().getFragments()) {
            if (f instanceof VodFragment) fragment = (VodFragment) f;
        }
        // playLayout starts PlayActivity with the stored Play, and the test builds it from that
        // Intent.
        fragment.playLayout.performClick();
        Intent reopen = shadowOf(vodPage).getNextStartedActivity();
        PlayActivity b = Robolectric.buildActivity(PlayActivity.class, reopen).setup().get();
        ShadowVideoView video2 = waitForVideo(b, "6102.mp4");
        assertEquals(123000, position(b));
        prepare(b, video2);
        // The saved 123000 ms is applied as the start position both before and after the player
        // reports ready.
        assertEquals(123000, position(b));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void adIntervalHoldsOnPrepareButNotOnPause() throws Exception {
        // Ads are on, with the interval set to 240 and ad type 0.
        settings(1, 240, 0);
        // The last ad was shown 60 s ago, inside the interval, so none may show when playback
        // starts.
        long shown = System.currentTimeMillis() - 60 * 1000;
        settings().edit().putLong("setting_playAdShowLastTime", shown).commit();
        PlayActivity a = launch(play(6, 0)).get();
        prepare(a, waitForVideo(a, "6101.mp4"));
        // Prepare respects the interval: no ad is made and the last-shown time is unchanged.
        assertNull(a.mGDTad);
        assertEquals(shown, settings().getLong("setting_playAdShowLastTime", 0));
        a.findViewById(R.id.play_btn_play).performClick();
        // Pausing shows an ad whatever the interval, and stamps a new last-shown time.
        assertNotNull(a.mGDTad);
        assertTrue(settings().getLong("setting_playAdShowLastTime", 0) > shown);
    }

    @Test
    public void directParseRetriesOnceThenShowsTheError() throws Exception {
        Play play = play(6, 0);
        // The play key points at a parse URL that the server does not resolve.
        play.setPlayKey("http://vparse.example/?id=999999&type=sina");
        PlayActivity a = launch(play).get();
        pumpUntil(() -> str(R.string.tip_parse_error).equals(text(a, R.id.play_loading_txt)));
        int asked = 0;
        for (String r : server.requests()) {
            if (r.contains("id=999999")) asked++;
        }
        // Two requests mean one retry after the first failure, then the error tip and no URI at
        // all.
        assertEquals(2, asked);
        assertNull(uri(a));
    }

    @Test
    public void webParseWithoutSourceRetriesThenShowsTheError() throws Exception {
        Play play = play(5, 1);
        PlayActivity a = launch(play).get();
        android.webkit.WebView first = (android.webkit.WebView) a.mWebView.getView();
        ((PlayActivity.JsBridge) shadowOf(first).getJavascriptInterface("JsCallback")).showSource("");
        ShadowLooper.idleMainLooper();
        // a second page parses again
        android.webkit.WebView second = (android.webkit.WebView) a.mWebView.getView();
        // A retry makes a new X5 view rather than reloading the old one; it loads the play key
        // again and shows the parse tip.
        assertFalse(first == second);
        assertEquals(play.getPlayKey(), shadowOf(second).getLastLoadedUrl());
        assertEquals(str(R.string.tip_parse_loading), text(a, R.id.play_loading_txt));
        ((PlayActivity.JsBridge) shadowOf(second).getJavascriptInterface("JsCallback")).showSource("");
        ShadowLooper.idleMainLooper();
        // A second empty source ends the retries and shows the parse error.
        assertEquals(str(R.string.tip_parse_error), text(a, R.id.play_loading_txt));
    }

    @Test
    public void playerErrorShowsThePlayError() throws Exception {
        PlayActivity a = launch(play(6, 0)).get();
        ShadowVideoView video = waitForVideo(a, "6101.mp4");
        // A player error shows the loading view again, this time with the play error tip.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_loading).getVisibility());
        assertEquals(str(R.string.tip_play_error), text(a, R.id.play_loading_txt));
    }

    // ---------------------------------------------------------------- helpers

    /** The vod as vod.php serves it (what the vod page holds). */
    static Vod vod(int id) throws Exception {
        // Reads vod.php for the id and maps the first element of its "data" array onto a Vod, the
        // same data the vod page holds.
        try (InputStream in = new URL("http://api.example/appdata/vod.php?id=" + id).openStream()) {
            // The \A delimiter makes the whole stream a single token.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject()
                    .getAsJsonArray("data").get(0), Vod.class);
        }
    }

    /** Episode n of the vod's first play list. */
    static Play play(int vodId, int n) throws Exception {
        // Throws if the vod has no play list or fewer than n + 1 episodes.
        return vod(vodId).getPlayList().get(0).getPlays().get(n);
    }

    /** As VodPlayClickListener starts it. */
    static ActivityController<PlayActivity> launch(Play play) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("extarPlay", play);
        // setup() runs create, start and resume, so the activity begins resolving its Play right
        // away.
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    static ShadowVideoView waitForVideo(PlayActivity a, String media) throws Exception {
        ShadowVideoView video = shadowOf((android.widget.VideoView) a.findViewById(R.id.surface_view));
        // Matching "/" plus the file name stops, for example, 6101.mp4 from matching a longer name
        // ending the same way.
        pumpUntil(() -> uri(a) != null && uri(a).endsWith("/" + media));
        return video;
    }

    /** The URI the video view was given, or null. */
    static String uri(PlayActivity a) {
        // The URI comes from the VideoView's private mUri field; it stays null until a URI has
        // been set.
        Object uri = ReflectionHelpers.getField(a.findViewById(R.id.surface_view), "mUri");
        return uri == null ? null : uri.toString();
    }

    /** The player reports prepared, for a ten-minute video. */
    static void prepare(PlayActivity a, ShadowVideoView video) {
        // The duration must be set before onPrepared, because the seek bar and status text are
        // computed from it.
        video.setDuration(600000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Idling the main looper runs whatever the prepared callback posted.
        ShadowLooper.idleMainLooper();
    }

    static int position(PlayActivity a) {
        return ((android.widget.VideoView) a.findViewById(R.id.surface_view)).getCurrentPosition();
    }

    static void settings(int playAd, int playAdTime, int playAdType) {
        settings().edit().putInt("setting_playAd", playAd).putInt("setting_playAdTime", playAdTime)
                .putInt("setting_playAdType", playAdType).commit();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int icon(PlayActivity a, int id) {
        // The drawable is compared by the resource id it was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        // The fixed 1280x720 size lets RecyclerViews in the tree create their children.
        v.layout(0, 0, 1280, 720);
    }

    static boolean shows(View root, String s) {
        // The root is laid out first, so list items exist before the text is searched.
        layout(root);
        return showsIn(root, s);
    }

    static boolean showsIn(View v, String s) {
        // A view that is not visible hides its whole subtree, so that subtree is never searched.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Any TextView whose text contains s counts, not only an exact match.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsIn(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }
}
