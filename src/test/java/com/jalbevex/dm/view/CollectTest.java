/*
 * Robolectric tests for the list of collected vods. They save Vod rows into the test database
 * through save, open the list either as page type 9 or as tab 2 of the home screen, and then check
 * four things: the list order and its refresh from the stub server, the edit bar with check-all,
 * the deletion of checked rows, and the empty state. Because the server's reply arrives
 * asynchronously, each test polls with waitFor or idle before asserting.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.Vod;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalbevex.dm.view.IndexTest.index;
import static com.jalbevex.dm.view.IndexTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The collect tab and the collect page (type 9). */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends TestSupport {
    /**
     * Saves or updates the row with this id, so a second call with the same id overwrites the
     * first. The empty-collect test relies on this to flip vod 3 from uncollected to collected.
     */
    static void save(int id, String status, long date, boolean collected) throws Exception {
        Vod vod = new Vod();
        vod.setId(id);
        vod.setTitle("vod" + id);
        vod.setStatus(status);
        vod.setDate(date);
        vod.setCollected(collected);
        db().saveOrUpdate(vod);
    }

    /**
     * Type 9 is the same fragment type that the mine tab's collect entry opens. It is reached here
     * with an empty BaseObject.
     */
    static CollectFragment collectPage() {
        return fragment(open(new BaseObject(), 9));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(CollectFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Saves three vods but marks only two as collected, so vod 3 must never appear in the list. By
     * local date, vod 2 (200) is newer than vod 1 (100).
     */
    static void saveTwo() throws Exception {
        save(1, "更新至第25集", 100, true);
        save(2, "全12集完结", 200, true);
        save(3, "剧场版", 300, false);
    }

    @Test
    public void collectPageListsTheCollectedNewestFirstAndRefreshesThemFromTheServer() throws Exception {
        saveTwo();
        final CollectFragment f = collectPage();
        assertEquals("我的收藏", text(f, R.id.titlebar_title));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.titlebar_left).getVisibility());
        // the server's dates (vod 1 newer than vod 2) reorder the list; a changed status marks it new
        waitFor(() -> f.vodList.size() == 2 && f.vodList.get(0).getId() == 1);
        assertTrue(server.requests().toString().contains("type=id"));
        assertEquals("更新至第26集", f.vodList.get(0).getStatus());
        assertTrue(f.vodList.get(0).isNew());
        assertFalse(f.vodList.get(1).isNew());
        assertEquals(2, f.vodList.get(1).getId());
        // The ListView's adapter count includes header and footer views, so subtracting them
        // leaves the data rows, which must match the two vods.
        assertEquals(2, f.listView.getAdapter().getCount() - f.listView.getHeaderViewsCount() - f.listView.getFooterViewsCount());
    }

    @Test
    public void collectTabEditsChecksAllAndDeletesTheChecked() throws Exception {
        // Vod 1 is collected from the database. Vod 2 is collected through its vod page, so the
        // tab has to show both.
        save(1, "更新至第25集", 100, true);
        // collected on its vod page: the row shows the server's play status
        PageVodTest.openVod("2").findViewById(R.id.vod_collect).performClick();
        final CollectFragment f = page(index(), 2);
        waitFor(() -> f.vodList.size() == 2 && f.vodList.get(0).getId() == 1);
        View root = f.getView();
        // Row 1 is vod 2. Its text comes from the server's play status, not from a locally saved
        // status.
        assertEquals("已完结", ((TextView) f.adapter.getView(1, null, f.listView).findViewById(R.id.item_list_txta)).getText().toString());
        // On the home tab the back button is invisible, while page type 9 shows it.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.titlebar_left).getVisibility());

        root.findViewById(R.id.titlebar_edit).performClick();
        // The idle lets the UI updates posted by the click run before the edit bar is checked.
        idle(100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_bar_edit).getVisibility());
        assertEquals("取消", text(f, R.id.titlebar_edit));
        assertEquals("全选", text(f, R.id.list_btn_checkall));
        // nothing checked: delete does nothing
        root.findViewById(R.id.list_btn_delete_wrap).performClick();
        assertEquals(2, f.vodList.size());

        // The first click checks every row. The second click clears them all and hides the count.
        root.findViewById(R.id.list_btn_checkall).performClick();
        idle(100);
        assertTrue(f.vodList.get(0).isChecked() && f.vodList.get(1).isChecked());
        assertEquals("取消全选", text(f, R.id.list_btn_checkall));
        assertEquals("2", text(f, R.id.list_btn_checkcount));
        root.findViewById(R.id.list_btn_checkall).performClick();
        idle(100);
        assertFalse(f.vodList.get(0).isChecked() || f.vodList.get(1).isChecked());
        assertEquals(View.GONE, root.findViewById(R.id.list_btn_checkcount).getVisibility());

        // a tap on a row in edit mode checks it
        f.adapter.getView(0, null, f.listView).performClick();
        idle(100);
        assertEquals("1", text(f, R.id.list_btn_checkcount));
        // a row view used again for the other vod leaves this one checked
        f.adapter.getView(1, f.adapter.getView(0, null, f.listView), f.listView);
        assertTrue(f.vodList.get(0).isChecked());
        // Only vod 1 is checked, so only vod 1 is removed from the list.
        root.findViewById(R.id.list_btn_delete_wrap).performClick();
        assertTrue(tip().contains("删除成功"));
        idle(1000);
        assertEquals(View.GONE, root.findViewById(R.id.list_bar_edit).getVisibility());
        assertEquals(1, f.vodList.size());
        assertEquals(2, f.vodList.get(0).getId());
        // The row is still in the database, since findById returns it, but its collected flag is
        // cleared.
        assertFalse(DbUtils.create(f.getActivity()).findById(Vod.class, 1).isCollected());
    }

    @Test
    public void emptyCollectShowsItsEmptyTextAndAsksNothing() throws Exception {
        save(3, "剧场版", 300, false);
        // Clearing the request log means only requests made by this page are counted.
        server.clearRequests();
        CollectFragment f = collectPage();
        idle(1000);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_empty).getVisibility());
        assertEquals("还没有收藏", text(f, R.id.viewloading_empty_txt));
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.titlebar_edit).getVisibility());
        // With nothing collected, the page sends no search.php request.
        assertFalse(server.requests().toString().contains("search.php"));
        // collected while the page lives: back on the page, the edit button shows again
        save(3, "剧场版", 300, true);
        // Calling onResume directly stands in for returning to the page. It makes the page read
        // the database again.
        f.onResume();
        idle(100);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.titlebar_edit).getVisibility());
    }
}
