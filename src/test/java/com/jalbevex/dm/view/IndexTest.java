/*
 * Tests the home activity and its four pager tabs: recommend, cate, collect and mine. They cover
 * tab switching and highlighting, the double back press that quits, the recommend data and pull
 * refresh, the focus dots, the bar ad chosen by settings, the cate grid, and the mine links and
 * share. Each click that opens a page is checked through opened, which takes the next started
 * PageActivity intent and reads its BundleEx fragment type and object. CollectTest reuses index
 * and page.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.adapter.FragmentAdapter;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Cate;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Vod;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and its recommend, cate and mine tabs. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest extends TestSupport {
    /**
     * The idle lets work posted during setup run before callers look at the tabs.
     */
    static IndexActivity index() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idle(100);
        return a;
    }

    /**
     * The unchecked cast is to the caller's type, so a tab of another class fails with
     * ClassCastException at the assignment.
     */
    static <T extends Fragment> T page(IndexActivity a, int index) {
        ViewPager pager = a.findViewById(R.id.index_viewpager);
        return (T) ((FragmentAdapter) pager.getAdapter()).getItem(index);
    }

    /** The BundleEx of the page the activity opened last; its object and type. */
    static BundleEx opened(Activity a) {
        // Each call takes the next recorded start intent, so every click that opens a page needs
        // its own opened call.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), i.getComponent().getClassName());
        return (BundleEx) i.getSerializableExtra("bundle");
    }

    /**
     * Returns the drawable resource id that the image was created from, which is how the test
     * compares highlighted and plain icons.
     */
    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the dot image in the i-th child of the nav, found by its "button" tag.
     */
    static int dot(LinearLayout nav, int i) {
        return shadowOf(((ImageView) nav.getChildAt(i).findViewWithTag("button")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourTabsSwitchAndHighlightAndBackTwiceQuits() throws Exception {
        IndexActivity a = index();
        ViewPager pager = a.findViewById(R.id.index_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(page(a, 0) instanceof RecommendFragment);
        assertTrue(page(a, 1) instanceof CateFragment);
        assertTrue(page(a, 2) instanceof CollectFragment);
        assertTrue(page(a, 3) instanceof MineFragment);
        // Tab labels use R.color.main when plain and R.color.color when current.
        int normal = a.getResources().getColor(R.color.main), current = a.getResources().getColor(R.color.color);

        a.findViewById(R.id.bar_cate).performClick();
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.bar_cate_cur, icon(a.getWindow().getDecorView(), R.id.bar_cate_img));
        assertEquals(R.drawable.bar_recommend, icon(a.getWindow().getDecorView(), R.id.bar_recommend_img));
        assertEquals(current, ((TextView) a.findViewById(R.id.bar_cate_txt)).getCurrentTextColor());
        assertEquals(normal, ((TextView) a.findViewById(R.id.bar_recommend_txt)).getCurrentTextColor());

        a.findViewById(R.id.bar_mine).performClick();
        // Mine and collect are clicked before any idle. Afterwards collect is current and the mine
        // icon is plain again.
        a.findViewById(R.id.bar_collect).performClick();
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.bar_collect_cur, icon(a.getWindow().getDecorView(), R.id.bar_collect_img));
        assertEquals(R.drawable.bar_mine, icon(a.getWindow().getDecorView(), R.id.bar_mine_img));
        assertEquals(R.drawable.bar_cate, icon(a.getWindow().getDecorView(), R.id.bar_cate_img));
        a.findViewById(R.id.bar_recommend).performClick();
        idle(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(current, ((TextView) a.findViewById(R.id.bar_recommend_txt)).getCurrentTextColor());

        // The first back press only shows a toast. The second one finishes the activity.
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recommendShowsTheDataAndOpensItsPages() throws Exception {
        IndexActivity a = index();
        final RecommendFragment r = page(a, 0);
        waitFor(() -> r.listAdapter.getCount() == 6);
        View root = r.getView();
        assertEquals("星之旅人", r.listAdapter.getItem(0).getTitle());
        // The recommend list holds 6 items and the category row holds 8.
        assertEquals(8, r.categoryItems.size());
        // the default bar ad (barAd 1, adTypeBar 0) is GDT's
        assertEquals(View.VISIBLE, root.findViewById(R.id.page_ad).getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.page_ad) instanceof AdGDTBarFragment);

        // Category item 1 opens fragment type -1 with an Open whose text is 剧场版.
        item((RecyclerView) root.findViewById(R.id.index_cate), 1).performClick();
        BundleEx b = opened(a);
        assertEquals(-1, b.getFragmentType());
        assertEquals("剧场版", ((Open) b.getBaseObject()).getTxt());

        ViewPager focus = root.findViewById(R.id.foucs_tab);
        assertEquals(3, focus.getAdapter().getCount());
        FocusItemFragment slide = (FocusItemFragment) ((FragmentAdapter) focus.getAdapter()).getItem(0);
        slide.getView().findViewById(R.id.focus_item).performClick();
        b = opened(a);
        // Focus slide 0 opens an Open of type vod with key 1.
        assertEquals("vod 1", ((Open) b.getBaseObject()).getType() + " " + ((Open) b.getBaseObject()).getKey());

        r.listAdapter.getView(1, null, r.listView).performClick();
        b = opened(a);
        // List row 1 opens fragment type 0 with vod 2. The more button opens type 3 with the "new"
        // cate.
        assertEquals(0, b.getFragmentType());
        assertEquals(2, ((Vod) b.getBaseObject()).getId());

        root.findViewById(R.id.index_recommend_more).performClick();
        b = opened(a);
        assertEquals(3, b.getFragmentType());
        assertEquals("new 最新更新", ((Cate) b.getBaseObject()).getCateType() + " " + ((Cate) b.getBaseObject()).getCateName());

        root.findViewById(R.id.btn_history).performClick();
        // History opens type 1 and search opens type 5.
        assertEquals(1, opened(a).getFragmentType());
        root.findViewById(R.id.btn_search).performClick();
        assertEquals(5, opened(a).getFragmentType());
    }

    @Test
    public void recommendReloadsOnPullOnlyAndSelectsTheFocusDot() throws Exception {
        IndexActivity a = index();
        final RecommendFragment r = page(a, 0);
        waitFor(() -> r.listAdapter.getCount() == 6);
        server.clearRequests();
        // after a load the list only ends its refresh; nothing reloads by itself
        idle(3000);
        assertFalse(server.requests().toString().contains("recommend.php"));
        // Calling onRefresh stands in for a pull, and it sends recommend.php again.
        r.onRefresh();
        waitFor(() -> server.requests().toString().contains("recommend.php"));

        ViewPager focus = r.getView().findViewById(R.id.foucs_tab);
        // After moving to slide 2, only dot 2 uses focus_nav_cur.
        focus.setCurrentItem(2);
        idle(100);
        LinearLayout nav = r.getView().findViewById(R.id.foucs_nav);
        assertEquals(3, nav.getChildCount());
        assertEquals(R.drawable.focus_nav_cur, dot(nav, 2));
        assertEquals(R.drawable.focus_nav, dot(nav, 0));
    }

    @Test
    public void barAdFollowsTheSettings() throws Exception {
        // Setting value 2 shows the web bar ad, which loads the pageAd.php url.
        settings().edit().putInt("setting_adTypeBar", 2).commit();
        IndexActivity a = index();
        RecommendFragment r = page(a, 0);
        AdWebFragment ad = (AdWebFragment) a.getSupportFragmentManager().findFragmentById(R.id.page_ad);
        assertEquals("http://api.example/appdata/pageAd.php?type=adBar",
                ((WebView) ad.getView().findViewById(R.id.ad_webview)).getUrl());

        // Baidu's banner keeps to the bottom: the list still gets its height
        settings().edit().putInt("setting_adTypeBar", 1).commit();
        // Settings persist within the test, so each new index reads the last value written.
        final RecommendFragment b = page(index(), 0);
        waitFor(() -> b.listAdapter.getCount() == 6);
        assertTrue(b.listView.getHeight() > 0);

        // Setting barAd to 0 hides the ad area entirely.
        settings().edit().putInt("setting_barAd", 0).commit();
        r = page(index(), 0);
        assertEquals(View.GONE, r.getView().findViewById(R.id.page_ad).getVisibility());
    }

    @Test
    public void cateShowsTheGridAndOpensItAndSearch() throws Exception {
        IndexActivity a = index();
        final CateFragment c = page(a, 1);
        // Once all 8 entries are loaded, item 5 opens type -1 with an Open whose text is 热血 and
        // whose type is list.
        waitFor(() -> c.openList.size() == 8);
        item((RecyclerView) c.getView().findViewById(R.id.list), 5).performClick();
        BundleEx b = opened(a);
        assertEquals(-1, b.getFragmentType());
        Open open = (Open) b.getBaseObject();
        assertEquals("热血 list", open.getTxt() + " " + open.getType());
        // The title bar's right button opens search, type 5.
        c.getView().findViewById(R.id.titlebar_right).performClick();
        assertEquals(5, opened(a).getFragmentType());
    }

    @Test
    public void mineOpensItsPagesAndSharesTheLink() throws Exception {
        IndexActivity a = index();
        View root = page(a, 3).getView();
        // The back button is invisible on this tab.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.titlebar_left).getVisibility());
        root.findViewById(R.id.mine_about_linear).performClick();
        BundleEx b = opened(a);
        assertEquals(-1, b.getFragmentType());
        // The about entry opens a web Open whose url carries the app version.
        assertEquals("web http://data.example/appdata/about.php?version=1.0 关于我们",
                ((Open) b.getBaseObject()).getType() + " " + ((Open) b.getBaseObject()).getKey() + " " + ((Open) b.getBaseObject()).getTxt());
        root.findViewById(R.id.mine_feedback_linear).performClick();
        assertEquals("http://web.example/appdata/feedback.php", ((Open) opened(a).getBaseObject()).getKey());
        // Collect opens type 9, history type 1 and settings type 7.
        root.findViewById(R.id.mine_collect_linear).performClick();
        assertEquals(9, opened(a).getFragmentType());
        root.findViewById(R.id.mine_history_linear).performClick();
        assertEquals(1, opened(a).getFragmentType());
        root.findViewById(R.id.mine_setting_linear).performClick();
        assertEquals(7, opened(a).getFragmentType());

        // Share copies the link to the clipboard and shows a tip saying so.
        root.findViewById(R.id.mine_share_linear).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://data.example/appdata/share.php?id=-1", clip.getPrimaryClip().getItemAt(0).getText());
        assertTrue(tip().contains("链接已复制"));
    }
}
