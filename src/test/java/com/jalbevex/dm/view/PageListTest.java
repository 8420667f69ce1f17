/*
 * Robolectric tests of PageActivity with the list page, opened by an Open of type "list" whose key
 * is the category type and whose arg1 is the key word, and with the search page (type 5). The list
 * tests read the paths recorded by the test server to check paging, refresh and load more. They
 * also cover the XListView footer and scroll listener, the interstitial chosen from the
 * "new_setting" preferences, and the failure and empty views. The search tests cover hints while
 * typing, the submitted result list, and the saved Search rows, including reusing and clearing
 * them.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Search;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.XListView;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list page (type 3) and the search page (type 5). */
@RunWith(RobolectricTestRunner.class)
public class PageListTest extends TestSupport {
    /**
     * The key is the category type, such as "tag", and arg1 is the word; the fixed title is the
     * one the list test checks.
     */
    static PageActivity openList(String type, String key) {
        Open open = new Open("", "list", type, "热血动画", false);
        open.setArg1(key);
        return open(open, -1);
    }

    /** Waits until the server has been asked for a path containing part and the answer is shown. */
    static void waitForRequest(final String part) throws Exception {
        // settle after the wait lets the answer reach the views before the caller asserts.
        waitFor(() -> requested(part));
        settle();
    }

    static boolean requested(String part) {
        // The match is a plain substring, so "&pagesize=20" matches a request for any page.
        for (String r : server.requests()) if (r.contains(part)) return true;
        return false;
    }

    @Test
    public void listLoadsTheCategoryRefreshesLoadsMoreAndOpensRows() throws Exception {
        final PageActivity a = openList("tag", "热血");
        final ListFragment f = fragment(a);
        waitFor(() -> f.vods.size() > 0);
        assertTrue(requested("type=tag&key="));
        assertTrue(requested("&page=1&pagesize=20"));
        assertEquals("星之旅人", f.vods.get(0).getTitle());
        // The server answers two vods for this tag.
        assertEquals(2, f.vods.size());
        assertEquals("热血动画", text(a, R.id.titlebar_title));

        // a row opens its vod page
        final ListView list = a.findViewById(R.id.list);
        // More than two children means both rows are laid out; child 1 is the first vod.
        waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(1).performClick();
        Intent row = shadowOf(a).getNextStartedActivity();
        BundleEx bundle = extra(row, "bundle");
        // Fragment type 0 with the Vod as the base object opens the vod page for that id.
        assertEquals(0, bundle.getFragmentType());
        assertEquals(1, ((Vod) bundle.getBaseObject()).getId());

        // load more asks for page two, which is past the last: nothing is added
        server.clearRequests();
        f.onLoadMore();
        waitForRequest("&page=2&pagesize=20");
        assertEquals(2, f.vods.size());

        // pull to refresh reloads page one; the next load more asks for page two again
        server.clearRequests();
        f.onRefresh();
        waitForRequest("&page=1&pagesize=20");
        assertEquals(2, f.vods.size());
        server.clearRequests();
        f.onLoadMore();
        // The wait uses the suffix every page shares; the check then shows the refresh set the
        // next page back to 2.
        waitForRequest("&pagesize=20");
        assertTrue(requested("&page=2&pagesize=20"));
        assertEquals(2, f.vods.size());
    }

    @Test
    public void listLoadsMoreOnceWhileLoadingAndPassesScrollingOnToACallersListener() throws Exception {
        final PageActivity a = openList("tag", "热血");
        final ListFragment f = fragment(a);
        waitFor(() -> f.vods.size() > 0);
        XListView list = a.findViewById(R.id.list);
        // counts[0] counts load-more calls, and counts[1] keeps the last total reported to
        // onScroll.
        final int[] counts = new int[2];
        list.setXListViewListener(new XListView.XListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                counts[0]++;
            }
        });
        // footerView is private and is read by reflection; two clicks while the first load runs
        // must give one onLoadMore.
        View footer = ReflectionHelpers.getField(list, "footerView");
        footer.performClick();
        footer.performClick();
        assertEquals(1, counts[0]);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                counts[1] = total;
            }
        });
        // Adding a repeated row changes the count, so both the caller's listener and the list's
        // own totalItemCount must follow list.getCount().
        f.vods.add(f.vods.get(0));
        f.adapter.notifyDataSetChanged();
        settle();
        assertEquals(list.getCount(), counts[1]);
        assertEquals(list.getCount(), (int) ReflectionHelpers.getField(list, "totalItemCount"));
    }

    /**
     * Requests are cleared after the first page settles, so a later waitForRequest only matches
     * new requests.
     */
    static ListFragment loaded(PageActivity a) throws Exception {
        final ListFragment f = fragment(a);
        waitFor(() -> f.vods.size() > 0);
        settle();
        server.clearRequests();
        return f;
    }

    @Test
    public void listInterstitialFollowsTheSettings() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        // off by default: load more shows no interstitial
        ListFragment f = loaded(openList("new", ""));
        f.onLoadMore();
        waitForRequest("&page=2");
        // Without setting_listAd nothing is shown and no show time is stored.
        assertNull(f.gdtInterstitial);
        assertEquals(0, prefs.getLong("setting_listAdShowLastTime", 0));

        // on, GDT, interval passed: the GDT interstitial is asked for and the time recorded
        prefs.edit().putInt("setting_listAd", 1).putInt("setting_listAdTime", 0).commit();
        f = loaded(openList("new", ""));
        f.onLoadMore();
        waitForRequest("&page=2");
        assertNotNull(f.gdtInterstitial);
        long shown = prefs.getLong("setting_listAdShowLastTime", 0);
        assertTrue(shown > 0);

        // Baidu by type 1; within the interval nothing is shown
        prefs.edit().putInt("setting_listAdType", 1).commit();
        f = loaded(openList("new", ""));
        f.onLoadMore();
        waitForRequest("&page=2");
        assertNotNull(f.baiduInterstitial);
        // Interval 240 with a show time just stored means the next load more shows no
        // interstitial.
        prefs.edit().putInt("setting_listAdTime", 240).commit();
        f = loaded(openList("new", ""));
        f.onLoadMore();
        waitForRequest("&page=2");
        assertNull(f.baiduInterstitial);
    }

    @Test
    public void listShowsFailureForAnUnknownTypeAndEmptyForNoRows() throws Exception {
        // An unknown type shows the failure view; clicking it sends the request again, which fails
        // again.
        final PageActivity a = openList("nosuchtype", "");
        waitFor(() -> a.findViewById(R.id.view_failure).getVisibility() == View.VISIBLE);
        server.clearRequests();
        a.findViewById(R.id.view_failure).performClick();
        waitForRequest("type=nosuchtype");
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_failure).getVisibility());

        // A known type with an unknown key gives no rows and the empty view.
        final PageActivity none = openList("tag", "nosuchtag");
        waitFor(() -> none.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListFragment) fragment(none)).vods.size());
    }

    @Test
    public void searchShowsHintsSavesTheWordAndOpensTheResultList() throws Exception {
        final PageActivity a = open(new BaseObject(), 5);
        final SearchFragment f = fragment(a);
        // the starting list
        waitFor(() -> f.resultAdapter != null && f.resultAdapter.getCount() == 6);

        EditText input = a.findViewById(R.id.titlebar_search_txt);
        // Typing shows the delete button and asks the server for hints.
        input.setText("星");
        assertEquals(View.VISIBLE, a.findViewById(R.id.titlebar_search_delete).getVisibility());
        waitFor(() -> f.hintItems.size() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_hint).getVisibility());
        assertEquals("星之旅人", f.hintItems.get(0).getTitle());

        // Submit starts a list of key "search" with the word as arg1, finishes the search page,
        // and saves the word as a Search row.
        a.findViewById(R.id.btn_submit).performClick();
        Open result = (Open) ((BundleEx) extra(shadowOf(a).getNextStartedActivity(), "bundle")).getBaseObject();
        assertEquals("list search 星 搜索星", result.getType() + " " + result.getKey() + " " + result.getArg1() + " " + result.getTxt());
        assertTrue(a.isFinishing());
        List<Search> saved = DbUtils.create(a).findAll(Search.class);
        assertEquals("星", saved.get(0).getTitle());

        // the history word repeats the search
        final PageActivity again = open(new BaseObject(), 5);
        final RecyclerView history = again.findViewById(R.id.search_history_list);
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        Open word = (Open) ((BundleEx) extra(shadowOf(again).getNextStartedActivity(), "bundle")).getBaseObject();
        assertEquals("list search 星", word.getType() + " " + word.getKey() + " " + word.getArg1());

        // the clear button empties the history
        final PageActivity third = open(new BaseObject(), 5);
        waitFor(() -> third.findViewById(R.id.page_search_history_btn) != null);
        // The clear button deletes every Search row and hides the history block.
        third.findViewById(R.id.page_search_history_btn).performClick();
        assertEquals(0, DbUtils.create(a).findAll(Search.class).size());
        assertEquals(View.GONE, third.findViewById(R.id.page_search_history_wrap).getVisibility());
    }

    @Test
    public void searchSubmitsByImeActionAndEnterOnceEachWordAndRefusesAnEmptyWord() throws Exception {
        PageActivity a = open(new BaseObject(), 5);
        EditText input = a.findViewById(R.id.titlebar_search_txt);
        // A word of spaces counts as empty: a tip shows, nothing starts and the page stays open.
        input.setText("   ");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(tip().contains("请输入搜索内容"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        input.setText("樱花");
        // The IME search action submits like the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(shadowOf(a).getNextStartedActivity());

        PageActivity b = open(new BaseObject(), 5);
        input = b.findViewById(R.id.titlebar_search_txt);
        input.setText("樱花");
        // Enter submits on key down; the matching key up starts nothing, so one press searches
        // once.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotNull(shadowOf(b).getNextStartedActivity());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(b).getNextStartedActivity());
        // the same word twice keeps one history row
        assertEquals(1, DbUtils.create(b).findAll(Search.class).size());
    }
}
