/*
 * Robolectric tests of PageActivity with the history page (type 1), the settings page (type 7) and
 * the web page, opened by type with an empty BaseObject or by an Open of type "web" with type -1.
 * The history test seeds played Vod rows in the xUtils database before opening the page. It then
 * checks the server sync that flags new episodes, the grouping by day, and the edit bar's
 * check-all and delete. The settings test drives the confirm dialog that clears Glide's photo
 * cache and the quiet update check. The web tests walk ShadowWebView history and the
 * WebChromeClient custom view through a configuration change.
 */
package com.jalbevex.dm.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Vod;
import com.lidroid.xutils.DbUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history (type 1), settings (type 7) and web (type 11) pages. */
@RunWith(RobolectricTestRunner.class)
public class PageHistoryTest extends TestSupport {
    /**
     * The history page lists played rows; the status is the value compared with the server's
     * answer to decide whether a vod is new.
     */
    static Vod played(int id, String status, long playDate) {
        Vod v = new Vod();
        v.setId(id);
        v.setTitle("vod" + id);
        v.setPic("pic/vod_" + id + ".png");
        v.setStatus(status);
        v.setPlayStatus("看到第1集");
        v.setPlayed(true);
        v.setPlayDate(playDate);
        return v;
    }

    /** The day label of a history row, or null when the row shows none. */
    static String dayLabel(ListView list, int row) {
        // Child 0 of the list is skipped, so data row 0 is child 1.
        TextView date = list.getChildAt(row + 1).findViewById(R.id.item_list_date);
        return date.getVisibility() == View.VISIBLE ? date.getText().toString() : null;
    }

    @Test
    public void historyGroupsByDaySyncsAndDeletesTheChecked() throws Exception {
        // Noon keeps today and today minus one minute on the same day, and noon minus one day on
        // yesterday, whatever the hour the test runs.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        noon.add(Calendar.DAY_OF_YEAR, -1);
        List<Vod> seed = new ArrayList<Vod>();
        seed.add(played(1, "更新至第20集", today));
        seed.add(played(2, "全12集完结", today - 60 * 1000));
        // Vod 4 is dated yesterday, so the third row starts a second day group.
        seed.add(played(4, "更新至第18集", noon.getTimeInMillis()));
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        // The rows are in the database before the page opens, so the fragment finds them on
        // creation.
        db.saveOrUpdateAll(seed);

        final PageActivity a = open(new BaseObject(), 1);
        final HistoryFragment f = fragment(a);
        assertEquals("观看历史", text(a, R.id.titlebar_title));
        // synced with search.php?type=id: the changed status marks vod 1 new
        waitFor(() -> db.findById(Vod.class, 1).isNew());
        // The server's status replaces the stored one, while vod 2 is not marked new.
        assertEquals("更新至第26集", db.findById(Vod.class, 1).getStatus());
        assertFalse(db.findById(Vod.class, 2).isNew());

        final ListView list = a.findViewById(R.id.list);
        // Three rows plus child 0 give at least four children.
        waitFor(() -> list.getChildCount() >= 4);
        assertEquals("今天", dayLabel(list, 0));
        // Row 1 shares today with row 0 and shows no label; only the first row of each day is
        // labelled.
        assertEquals(null, dayLabel(list, 1));
        assertEquals("昨天", dayLabel(list, 2));

        a.findViewById(R.id.titlebar_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_bar_edit).getVisibility());
        // The first click checks all three rows and turns the button into its uncheck-all label;
        // the second click unchecks them.
        a.findViewById(R.id.list_btn_checkall).performClick();
        settle();
        assertEquals("取消全选", text(a, R.id.list_btn_checkall));
        assertEquals("3", text(a, R.id.list_btn_checkcount));
        a.findViewById(R.id.list_btn_checkall).performClick();
        settle();
        assertEquals("全选", text(a, R.id.list_btn_checkall));
        // Delete with nothing checked removes nothing, so all three vods remain.
        a.findViewById(R.id.list_btn_delete_wrap).performClick();
        assertEquals(3, f.vods.size());

        a.findViewById(R.id.list_btn_checkall).performClick();
        settle();
        a.findViewById(R.id.list_btn_delete_wrap).performClick();
        assertTrue(tip().contains("删除成功"));
        settle();
        // findById still finds vod 1, so deleting clears its played flag instead of removing the
        // row.
        assertFalse(db.findById(Vod.class, 1).isPlayed());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_empty).getVisibility());
        assertEquals("还没有观看记录", text(a, R.id.viewloading_empty_txt));
    }

    @Test
    public void aPageWithoutItsObjectOrOfAnUnknownTypeDoesNotCrash() throws Exception {
        // Type 11 with a bare BaseObject gets an empty title but keeps the activity open.
        PageActivity web = open(new BaseObject(), 11);
        assertEquals("", text(web, R.id.titlebar_title));
        assertFalse(web.isFinishing());
        // An Open of type "app" with type -1 finishes the activity at once instead of throwing.
        assertTrue(open(new Open("", "app", "1", "应用", false), -1).isFinishing());
    }

    @Test
    public void settingsClearTheImageCacheAfterAskingAndCheckForUpdatesQuietly() throws Exception {
        PageActivity a = open(new BaseObject(), 7);
        assertEquals("设置", text(a, R.id.titlebar_title));
        // The file in Glide's photo cache directory shows whether the cache was cleared.
        File cached = new File(Glide.getPhotoCacheDir(a), "cached-image");
        assertTrue(cached.createNewFile());

        a.findViewById(R.id.page_setting_cache).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除图片缓存吗？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        // The negative button closes the dialog and leaves the cache untouched.
        ask.findViewById(R.id.btn_neg).performClick();
        assertFalse(ask.isShowing());
        assertTrue(cached.exists());

        a.findViewById(R.id.page_setting_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pos).performClick();
        assertFalse(cached.exists());
        assertTrue(tip().contains("缓存已清除"));

        // Clearing the recorded requests first proves the update request below comes from this
        // click.
        server.clearRequests();
        a.findViewById(R.id.page_setting_update_item).performClick();
        waitFor(() -> server.requests().toString().contains("/appdata/update.php"));
        settle();
        // Checking from the settings page shows no tip when there is no update.
        assertEquals("", tip());
    }

    @Test
    public void webPageShowsTheUrlAndBackGoesThroughItsHistoryThenCloses() throws Exception {
        String url = "http://web.example/appdata/notice.php";
        PageActivity a = open(new Open("", "web", url, "本站公告", false), -1);
        assertEquals("本站公告", text(a, R.id.titlebar_title));
        WebView web = a.findViewById(R.id.webview);
        // The cast shows the Tencent WebView wraps a platform WebView, which Robolectric's shadow
        // can inspect.
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.getView());
        assertEquals(url, shadow.getLastLoadedUrl());

        // With three history entries, reaching the first one takes two steps back.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory("http://web.example/appdata/a.php");
        shadow.pushEntryToHistory("http://web.example/appdata/b.php");
        a.findViewById(R.id.titlebar_left).performClick();
        // One click calls goBack until canGoBack is false, 2 times for 3 entries, instead of
        // closing the page.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(web.canGoBack());
        assertFalse(a.isFinishing());
        // With no history left, the same button finishes the activity.
        a.findViewById(R.id.titlebar_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webVideoFullscreenKeepsThePageThroughTheRotationAndBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra("bundle", new BundleEx(new Open("", "web", "http://web.example/appdata/notice.php", "", false), -1));
        // Keeping the controller allows the configurationChange below on the same activity.
        ActivityController<PageActivity> c = Robolectric.buildActivity(PageActivity.class, intent).setup();
        WebFragment f = fragment(c.get());
        WebView web = c.get().findViewById(R.id.webview);
        android.webkit.WebChromeClient chrome = shadowOf((android.webkit.WebView) web.getView()).getWebChromeClient();
        final boolean[] hidden = {false};
        View video = new View(c.get());
        // The callback sets hidden[0], so the test can see that hiding the view calls it.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // After the rotation the very same fragment instance remains, and the container still
        // holds the video view.
        assertTrue(f == fragment(c.get()));
        View box = c.get().findViewById(R.id.webview_videoContainer);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(video, ((android.view.ViewGroup) box).getChildAt(0));

        // Hiding the custom view calls the callback, returns to portrait, shows the web view again
        // and hides the container.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, box.getVisibility());
    }
}
