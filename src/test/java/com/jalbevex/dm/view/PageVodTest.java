/*
 * Robolectric tests drive the vod detail page that PageActivity opens for an Open of type "vod",
 * checking what the page shows and which activity each of its views starts. Most tests open the
 * page through openVod, click views, then read the Open, Play or Web carried in the next started
 * Intent's "bundle" or "extarPlay" extra. Collect state is read back from the DbUtils database.
 * Play history is saved to that same database before the page opens, so the page finds it on load.
 * Collect state also carries from the vod page into the collect list opened later in the same
 * test.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.model.Web;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vod page (PageActivity type 0, or an Open of type vod). */
@RunWith(RobolectricTestRunner.class)
public class PageVodTest extends TestSupport {
    /**
     * Passes fragment type -1 and waits until page_content is visible, which happens only once the
     * vod has loaded. A vod that fails to load never reaches that state, so the failure test opens
     * its page directly instead.
     */
    static PageActivity openVod(String id) throws Exception {
        final PageActivity a = open(new Open("", "vod", id, "", false), -1);
        waitFor(() -> a.findViewById(R.id.page_content).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The grid button at a position, once laid out. */
    static View episode(Activity a, int position) throws Exception {
        // Position 0 is the first button of the page tab currently selected. After the order is
        // reversed, that button is the highest episode.
        return item(a.findViewById(R.id.vod_playlist_list), position);
    }

    @Test
    public void vodPageShowsTheVodAndOpensItsPages() throws Exception {
        PageActivity a = openVod("1");
        // The title bar takes the vod's name, and vod_status its update text.
        assertEquals("星之旅人", text(a, R.id.titlebar_title));
        assertEquals("更新至第26集", text(a, R.id.vod_status));
        LinearLayout tags = a.findViewById(R.id.vod_tag);
        assertEquals("热血", ((TextView) tags.getChildAt(0)).getText());
        // One child view is built for each of the vod's three tags, in the order the vod lists
        // them.
        assertEquals(3, tags.getChildCount());

        tags.getChildAt(0).performClick();
        // Clicking a tag starts a list page: an Open whose type is "list", key "tag" and arg1 the
        // tag's own text.
        Open tag = (Open) ((BundleEx) extra(shadowOf(a).getNextStartedActivity(), "bundle")).getBaseObject();
        assertEquals("list tag 热血", tag.getType() + " " + tag.getKey() + " " + tag.getArg1());

        a.findViewById(R.id.vod_relative).performClick();
        Open relative = (Open) ((BundleEx) extra(shadowOf(a).getNextStartedActivity(), "bundle")).getBaseObject();
        // The related button sends every tag at once, joined with commas in the same order as the
        // three tag views.
        assertEquals("tag 热血,冒险,奇幻", relative.getKey() + " " + relative.getArg1());

        a.findViewById(R.id.vod_collect).performClick();
        assertTrue(tip().contains("收藏成功"));
        // Collecting writes the flag into the stored Vod row with id 1, not only into the view.
        assertTrue(DbUtils.create(a).findById(Vod.class, 1).isCollected());

        a.findViewById(R.id.vod_share).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Share starts no activity: it puts the share URL, built with the vod id, on the
        // clipboard.
        assertEquals("http://api.example/appdata/share.php?id=1", clip.getPrimaryClip().getItemAt(0).getText());

        a.findViewById(R.id.titlebar_edit).performClick();
        // The edit button in the title bar opens a page keyed by the comment URL for id 1. The
        // content area below opens the content URL for the same id.
        assertEquals("http://site.example/appdata/comment.php?id=1",
                ((Open) ((BundleEx) extra(shadowOf(a).getNextStartedActivity(), "bundle")).getBaseObject()).getKey());
        a.findViewById(R.id.page_vod_content).performClick();
        assertEquals("http://site.example/appdata/appContent.php?id=1",
                ((Open) ((BundleEx) extra(shadowOf(a).getNextStartedActivity(), "bundle")).getBaseObject()).getKey());

        // the collected vod is in the collect list
        PageActivity collect = open(new BaseObject(), 9);
        // Fragment type 9 opens the collect list. Its first entry is vod 1 only because the click
        // above already stored it as collected.
        CollectFragment list = (CollectFragment) collect.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, list.vodList.get(0).getId());

        // collecting again cancels it
        a.findViewById(R.id.vod_collect).performClick();
        // The same button toggles, so a second click clears the stored flag and shows the cancel
        // tip.
        assertTrue(tip().contains("已取消收藏"));
        assertFalse(DbUtils.create(a).findById(Vod.class, 1).isCollected());
    }

    @Test
    public void episodesArePagedBySixteenAndOpenPlayActivity() throws Exception {
        PageActivity a = openVod("1");
        LinearLayout sources = a.findViewById(R.id.vod_playlist);
        // Vod 1 has two play sources, one button each.
        assertEquals(2, sources.getChildCount());
        LinearLayout pages = a.findViewById(R.id.vod_playlist_tab);
        // two page tabs and the blank view after them
        assertEquals(3, pages.getChildCount());
        // Episodes are cut into pages of 16: vod 1's 26 episodes give tabs for 1-16 and 17-26, the
        // second holding 10.
        assertEquals("1-16", ((TextView) pages.getChildAt(0)).getText());
        assertEquals("17-26", ((TextView) pages.getChildAt(1)).getText());
        RecyclerView grid = a.findViewById(R.id.vod_playlist_list);
        // The grid holds one item more than the episodes on the page, so 16 episodes give 17
        // items.
        assertEquals(16 + 1, grid.getAdapter().getItemCount());
        // With no stored history, the play flag names the first episode.
        assertEquals("播放：第1集", text(a, R.id.vod_play_flag));

        pages.getChildAt(1).performClick();
        // The second tab swaps the grid to its 10 episodes, giving 10 + 1 items.
        assertEquals(10 + 1, grid.getAdapter().getItemCount());
        episode(a, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The first button of page two is episode 17; PlayActivity gets its Play in the
        // "extarPlay" extra.
        assertEquals("第17集", ((Play) extra(play, "extarPlay")).getPlayTitle());

        a.findViewById(R.id.vod_reverse).performClick();
        assertEquals(16 + 1, grid.getAdapter().getItemCount());
        assertEquals("第26集", ((TextView) episode(a, 0).findViewById(R.id.btn)).getText());
        // Reversing flips the order before paging, so the first page now runs from 26 down to 11:
        // 16 episodes, labelled "26-11".
        assertEquals("26-11", ((TextView) pages.getChildAt(0)).getText());

        // the second source has 12 episodes: one page, no page tabs
        sources.getChildAt(1).performClick();
        // Twelve episodes fit one page of 16, so the tab row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.vod_playlist_tab_wrap).getVisibility());
        assertEquals(12 + 1, grid.getAdapter().getItemCount());

        a.findViewById(R.id.vod_play).performClick();
        play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // With no history, the play button starts PlayActivity with the episode titled 第1集.
        assertEquals("第1集", ((Play) extra(play, "extarPlay")).getPlayTitle());
    }

    @Test
    public void playButtonNamesTheLastEpisodePlayedAndWebPlaysOpenTheWebPage() throws Exception {
        Play last = new Play();
        // Id 1105 is what the play button must later pass on. The row is saved before openVod so
        // the page reads it when it loads.
        last.setId(1000 + 100 + 5);
        last.setVodId(1);
        last.setPlayTitle("第5集");
        last.setPlayType("mp4");
        last.setPlayDate(System.currentTimeMillis());
        DbUtils.create(RuntimeEnvironment.getApplication()).saveOrUpdate(last);
        PageActivity a = openVod("1");
        // The flag names the last played episode of this vod instead of the first one.
        assertEquals("播放：第5集", text(a, R.id.vod_play_flag));
        VodFragment f = (VodFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Index 4 is the fifth entry, 第5集, which is marked current; the first entry no longer is.
        assertTrue(f.openList.get(4).isCurrent());
        assertFalse(f.openList.get(0).isCurrent());
        a.findViewById(R.id.vod_play).performClick();
        // The play button resumes the stored Play itself, id 1105, not a fresh one.
        assertEquals(1105, ((Play) extra(shadowOf(a).getNextStartedActivity(), "extarPlay")).getId());

        // vod 3 plays on a web page: the web page opens (type 11) instead of PlayActivity
        PageActivity web = openVod("3");
        // Vod 3's episodes are web plays: a tap opens PageActivity with fragment type 11 and a Web
        // carrying the page URL and title.
        episode(web, 0).performClick();
        Intent intent = shadowOf(web).getNextStartedActivity();
        BundleEx bundle = extra(intent, "bundle");
        assertEquals(11, bundle.getFragmentType());
        assertTrue(((Web) bundle.getBaseObject()).getUrl().startsWith("http://web.example/"));
        assertEquals("龙之谷传说正片", ((Web) bundle.getBaseObject()).getTitle());
    }

    @Test
    public void unknownVodShowsTheFailureViewAndVodWithoutPlaysTheEmptyOne() throws Exception {
        // Id 999 is unknown to the server, so the page shows its failure view and never its
        // content.
        final PageActivity a = open(new Open("", "vod", "999", "无", false), -1);
        waitFor(() -> a.findViewById(R.id.view_failure).getVisibility() == View.VISIBLE);
        // Requests are cleared here, so only those caused by the retry below are counted.
        server.clearRequests();
        a.findViewById(R.id.view_failure).performClick();
        // Waits for both a new request and the failure view shown again, since a retry of id 999
        // fails once more.
        waitFor(() -> a.findViewById(R.id.view_failure).getVisibility() == View.VISIBLE
                && server.requests().size() > 0);
        // Tapping the failure view asks vod.php again for the same id.
        assertTrue(server.requests().get(0).contains("vod.php?id=999"));

        // Vod 7 has no plays: the empty view shows, the play button is hidden, and nothing is
        // started.
        PageActivity empty = openVod("7");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.vod_playlist_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.vod_play).getVisibility());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
