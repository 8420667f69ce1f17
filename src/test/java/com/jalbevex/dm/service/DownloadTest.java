/*
 * Drives DownloadService through start-command intents (cmdType and cmdExtra extras) and
 * DownloadTask2 directly, and checks the states each download passes through by recording every
 * broadcast the service sends. Command numbers used: 1 reload, 3 add, 4 delete, 5 resume, 6 set
 * waiting. Tests wait with pumpUntil or idle while background threads fetch from the stub server.
 * Each broadcast is copied on receipt, so the history keeps the id, state and local path as they
 * were at that moment.
 */
package com.jalbevex.dm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalbevex.dm.BaseApplication;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.download.DownloadTask2;
import com.jalbevex.dm.download.FileUtils;
import com.jalbevex.dm.download.Logger;
import com.jalbevex.dm.model.Download;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download service and DownloadTask2 against the server replacement: mp4 keys are parse
 * answers ({type,url}), a video/* answer is one file, an m3u8 answer a playlist of absolute
 * segment URLs. The X5 WebView runs on the system WebView, which runs no script here: the test
 * calls the registered JsCallback the way the injected script would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends TestSupport {

    BaseApplication app;
    /** Every broadcast download, in order. */
    final List<Download> broadcasts = Collections.synchronizedList(new ArrayList<Download>());

    @Before
    public void listen() {
        // Each test starts with no media delay. Tests that need a download still in progress when
        // a later command arrives set their own delay.
        server.setMediaDelayMillis(0);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The receiver is registered anew for each test on the service's broadcast action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The service sends the Download under cmdExtra, the same key the commands use.
                Download d = (Download) intent.getSerializableExtra("cmdExtra");
                broadcasts.add(copy(d));
            }
        }, new IntentFilter("com.jalbevex.dm.downloadService.broadcast"));
    }

    @Test
    public void serviceRunsTwoTasksAtATimeAndSavesAndBroadcastsEveryState() throws Exception {
        // Slowing the stub's media answers keeps downloads running long enough for the later
        // commands to meet them in flight.
        server.setMediaDelayMillis(60);
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
        // The service's runningTasks list is read by reflection, so the loop below can sample how
        // many tasks run at once.
        List<?> running = ReflectionHelpers.getField(c.get(), "runningTasks");
        c.withIntent(command(3, download(1101, 1, "mp4", key(1101)))).startCommand(0, 1);
        pumpUntil(() -> states(1101).contains(4));
        c.withIntent(command(3, download(1102, 1, "mp4", key(1102)))).startCommand(0, 2);
        // 4101 is added while 1101 and 1102 run. The assertion below shows it has broadcast
        // nothing by the time 1102 reaches 4.
        c.withIntent(command(3, download(4101, 4, "mp4", key(4101)))).startCommand(0, 3);
        pumpUntil(() -> states(1102).contains(4));
        assertTrue(states(4101).isEmpty());
        // with two running, "set waiting" on the third does not start it
        c.withIntent(command(6, download(4101, 4, "mp4", key(4101)))).startCommand(0, 4);
        int max = 0;
        // Up to 300 rounds of idle, about 15 s, until all three downloads have broadcast 7. max
        // keeps the highest number of tasks seen running, and it must come out at exactly 2.
        for (int i = 0; i < 300 && !(states(1101).contains(7) && states(1102).contains(7) && states(4101).contains(7)); i++) {
            // a freed slot is filled once
            max = Math.max(max, running.size());
            idle();
        }
        assertEquals(2, max);
        for (int id : new int[]{1101, 1102, 4101}) {
            // Each saved row ends at 7, and its file matches the stub media byte for byte.
            Download saved = app.getDb().findById(Download.class, id);
            assertEquals(7, saved.getState());
            assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(new File(saved.getLocalUrl()).toPath()));
        }
        assertEquals(0, running.size());
        // With no task left, the service stops itself.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void reloadStartsTheQueueResumePausesWaitingRequeuesAndDeleteRemovesRowAndFiles() throws Exception {
        server.setMediaDelayMillis(100);
        DbUtils db = app.getDb();
        // Both rows are saved before the service is created, so the reload (command 1) finds them
        // in the database. In download() the second argument is the vod id, not a state.
        db.saveOrUpdate(download(6101, 6, "mp4", key(6101)));
        db.saveOrUpdate(download(6102, 6, "mp4", key(6102)));
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
        // "resume" (5) while its source is still being resolved has no item to pause: it comes in
        // the reload's main-looper turn, before the parse answer can be handled
        c.get().onStartCommand(command(1, null), 0, 1);
        c.withIntent(command(5, download(6101, 6, "mp4", key(6101)))).startCommand(0, 5);
        pumpUntil(() -> states(6101).contains(4));
        // Only 6101 runs at first; 6102 has broadcast nothing yet.
        assertTrue(states(6102).isEmpty());
        // "resume" (5) on a running download pauses it (the test screen's 暂停); its slot goes to the next
        c.withIntent(command(5, download(6101, 6, "mp4", key(6101)))).startCommand(0, 2);
        pumpUntil(() -> states(6102).contains(4));
        // distinct collapses repeated broadcasts, so for example 1,1,4,4,4,5 reads as 1,4,5.
        assertEquals(Arrays.asList(1, 4, 5), distinct(states(6101)));
        assertEquals(5, db.findById(Download.class, 6101).getState());
        // set waiting (6): a task of the same vod runs, so it waits for that slot
        c.withIntent(command(6, download(6101, 6, "mp4", key(6101)))).startCommand(0, 3);
        // After the set-waiting command, no new state appears for 6101 while 6102 holds the slot.
        idle();
        assertEquals(Arrays.asList(1, 4, 5), distinct(states(6101)));
        // deleting the running one stops it and removes its row and files; the waiting one resumes to the end
        File dir = new File(Logger.getDownloadRoot(app), "6/6102");
        assertTrue(dir.isDirectory());
        // Delete (4) takes its downloads as an ArrayList in cmdExtra.
        c.withIntent(command(4, new ArrayList<>(Arrays.asList(download(6102, 6, "mp4", key(6102)))))).startCommand(0, 4);
        idle();
        assertNull(db.findById(Download.class, 6102));
        assertFalse(dir.exists());
        // n is 6102's broadcast count at deletion. The last assertion shows that none came for it
        // afterwards.
        int n = states(6102).size();
        pumpUntil(() -> states(6101).contains(7));
        // 6101 goes from 5 back through 4 and ends at 7 once the slot is free.
        assertEquals(Arrays.asList(1, 4, 5, 4, 7), distinct(states(6101)));
        assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(new File(db.findById(Download.class, 6101).getLocalUrl()).toPath()));
        assertEquals(n, states(6102).size());
    }

    @Test
    public void deleteTakesCopiesOfAWaitingAndARunningDownloadOutOfTheQueue() throws Exception {
        server.setMediaDelayMillis(100);
        DbUtils db = app.getDb();
        for (int id : new int[]{1103, 1104, 1105}) db.saveOrUpdate(download(id, 1, "mp4", key(id)));
        // Building the service with command 1 as its intent and then starting it reloads the three
        // saved rows.
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, command(1, null))
                .create().startCommand(0, 1);
        pumpUntil(() -> states(1103).contains(4));
        // 1103 is deleted while it runs and 1104 while it waits. 1104 never broadcasting shows it
        // left the queue before starting, and 1105 still reaches 7.
        c.withIntent(command(4, new ArrayList<>(Arrays.asList(download(1103, 1, "mp4", key(1103)),
                download(1104, 1, "mp4", key(1104)))))).startCommand(0, 2);
        pumpUntil(() -> states(1105).contains(7));
        assertNull(db.findById(Download.class, 1103));
        assertNull(db.findById(Download.class, 1104));
        assertTrue(states(1104).isEmpty());
    }

    @Test
    public void reloadAndStopWithTwoTasksRunningMarkBothWaitingAndStopBoth() throws Exception {
        server.setMediaDelayMillis(100);
        DbUtils db = app.getDb();
        db.saveOrUpdate(download(1106, 1, "mp4", key(1106)));
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, command(1, null))
                .create().startCommand(0, 1);
        c.withIntent(command(3, download(1107, 1, "mp4", key(1107)))).startCommand(0, 2);
        pumpUntil(() -> states(1106).contains(4) && states(1107).contains(4));
        // the reload stops both and starts the first again
        c.withIntent(command(1, null)).startCommand(0, 3);
        // Clearing the record makes the next wait see only broadcasts sent after the second
        // reload.
        broadcasts.clear();
        pumpUntil(() -> states(1106).contains(4));
        c.destroy();
        File[] files = {new File(Logger.getDownloadRoot(app), "1/1106/new.mp4"), new File(Logger.getDownloadRoot(app), "1/1107/new.mp4")};
        // File sizes are taken right after destroy. Being unchanged after 500 ms of real time and
        // an idle shows both transfers stopped. Both being below MEDIA_SIZE shows they stopped
        // part way.
        long[] sizes = {files[0].length(), files[1].length()};
        Thread.sleep(500);
        idle();
        for (int i = 0; i < 2; i++) {
            assertTrue(db.findById(Download.class, 1106 + i).isWaiting());
            assertEquals(sizes[i], files[i].length());
            assertTrue(sizes[i] < StubServer.MEDIA_SIZE);
        }
    }

    @Test
    public void mp4KeyDownloadsOneVideoFile() throws Exception {
        Download d = run(download(6102, 6, "mp4", key(6102)));
        assertEquals("video", d.getDownloadKeyType());
        assertEquals("http://media.example/media/6102.mp4", d.getUrl());
        assertTrue(d.getLocalUrl().endsWith("/6/6102/new.mp4"));
        assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(new File(d.getLocalUrl()).toPath()));
        assertEquals(100, d.getPercent());
        assertEquals(StubServer.MEDIA_SIZE, d.getFileSize());
        // the same video under another download id is saved in its own folder
        Download again = run(download(6199, 6, "mp4", key(6102)));
        assertTrue(again.getLocalUrl().endsWith("/6/6199/new.mp4"));
        assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(new File(again.getLocalUrl()).toPath()));
    }

    @Test
    public void pausedTaskStartsAgainFromItsItems() throws Exception {
        server.setMediaDelayMillis(100);
        Download d = download(6101, 6, "mp4", key(6101));
        // The task is driven without the service; the events list is not checked here.
        DownloadTask2 task = start(d, new ArrayList<Download>());
        pumpUntil(() -> d.getState() == 4);
        // pause immediately followed by start must still end at 7 with the full bytes on disk.
        task.pause();
        task.start();
        pumpUntil(() -> d.getState() == 7);
        assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(new File(d.getLocalUrl()).toPath()));
    }

    @Test
    public void m3u8KeyDownloadsEverySegmentOfEachEpisodeAndWritesTheLocalPlaylist() throws Exception {
        // two episodes of one vod: the second must not take the first's segment rows
        for (int id : new int[]{2101, 2102}) {
            Download d = run(download(id, 2, "mp4", key(id)));
            assertEquals("m3u8", d.getDownloadKeyType());
            String playlist = FileUtils.readText(new File(d.getLocalUrl()));
            assertTrue(d.getLocalUrl().endsWith("/2/" + id + "/new.m3u8"));
            // The local playlist holds no http address. Each segment line is the path of a file
            // named 0.mp4, 1.mp4 and so on beside new.m3u8, followed by a newline.
            assertFalse(playlist, playlist.contains("http"));
            for (int i = 0; i < StubServer.SEGMENTS; i++) {
                File seg = new File(new File(d.getLocalUrl()).getParent(), i + ".mp4");
                assertTrue(playlist.contains(seg.getPath() + "\n"));
                assertEquals(StubServer.SEGMENT_SIZE, seg.length());
            }
            // Exactly one GET of segment 3 for each episode shows that the second episode fetched
            // its own segments and that none was fetched twice.
            assertEquals(1, count("GET http://media.example/media/" + id + "-3.ts"));
        }
    }

    @Test
    public void webParseResolvesTheSourceThroughTheBridge() throws Exception {
        Download d = download(1201, 1, "webParse", "http://vparse.example/page.php?id=1201");
        List<Download> events = new ArrayList<>();
        DownloadTask2 task = start(d, events);
        ShadowWebView page = page(task);
        // The task first loads the downloadKey page itself in its WebView.
        assertEquals(d.getDownloadKey(), page.getLastLoadedUrl());
        // onPageFinished is called by hand on the underlying android WebView. The client then
        // loads a javascript: URL that passes the found source to JsCallback.showSource.
        page.getWebViewClient().onPageFinished((android.webkit.WebView) ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(task, "webView"), "getView"), d.getDownloadKey());
        assertTrue(page.getLastLoadedUrl().contains("window.JsCallback.showSource("));
        Object bridge = page.getJavascriptInterface("JsCallback");
        // jsInit and then showSource are called in the order the injected script would call them.
        ReflectionHelpers.callInstanceMethod(bridge, "jsInit");
        // nothing found: the page is loaded again
        showSource(bridge, "");
        idle();
        // An empty source makes the task create a new WebView, so page(task) now returns a
        // different shadow.
        assertTrue(page(task) != page);
        showSource(page(task).getJavascriptInterface("JsCallback"), "http://media.example/media/1201.mp4");
        pumpUntil(() -> d.getState() == 7);
        assertEquals("http://media.example/media/1201.mp4", d.getUrl());
        assertTrue(new File(d.getLocalUrl()).isFile());
    }

    // ---------------------------------------------------------------- failures

    @Test
    public void failuresEndInState9AndARestoreResolvesAfresh() throws Exception {
        // the server fails the parse: three retries, then 9
        server.clearRequests();
        Download d = run(download(999001, 9, "mp4", "http://vparse.example/?id=999001"));
        assertEquals(9, d.getState());
        // Four GETs: the first try plus three retries.
        assertEquals(4, count("GET http://vparse.example/?id=999001"));
        // a source that does not answer: each probe tries twice, three probes are retried, then 9
        Download dead = download(999002, 9, "webParse", "http://vparse.example/page.php?id=999002");
        DownloadTask2 task = start(dead, new ArrayList<Download>());
        showSource(page(task).getJavascriptInterface("JsCallback"), "http://media.example/none.xyz");
        pumpUntil(() -> dead.getState() == 9);
        // Eight GETs: four probes (the first plus three retries), each trying twice.
        assertEquals(8, count("GET http://media.example/none.xyz"));
        // an unknown key type fails at once
        List<Download> events = new ArrayList<>();
        // No pumping is needed, because the first listener event already carries state 9.
        start(download(999003, 9, "flv", "x"), events);
        assertEquals(9, events.get(0).getState());
        // a failed download that is restored clears its url and resolves again
        Download again = download(6101, 6, "mp4", key(6101));
        // A state of 9 plus a stale url sets up the restore case. The download must end at 7 with
        // the url the parse gives now.
        again.setState(9);
        again.setUrl("http://media.example/media/old.mp4");
        assertEquals(7, run(again).getState());
        assertEquals("http://media.example/media/6101.mp4", again.getUrl());
    }

    // ---------------------------------------------------------------- helpers

    static String key(int id) {
        return "http://vparse.example/?id=" + id;
    }

    /**
     * Only id, vod id, key type, key and titles are set; the state is left at its default. The vod
     * id is also the folder name under the download root.
     */
    static Download download(int id, int vodId, String type, String key) {
        Download d = new Download();
        d.setId(id);
        d.setVodId(vodId);
        d.setDownloadType(type);
        d.setDownloadKey(key);
        d.setDownloadTitle("t" + id);
        d.setVodTitle("v" + vodId);
        return d;
    }

    /**
     * The extra may be null, as for the reload, or a single Download or an ArrayList of them.
     */
    static Intent command(int cmd, java.io.Serializable extra) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        i.putExtra("cmdType", cmd);
        i.putExtra("cmdExtra", extra);
        return i;
    }

    /**
     * The listener is a dynamic Proxy, so every DownloadListener method records a copy of its
     * first argument whatever its name. restore() then sets the task going.
     */
    DownloadTask2 start(Download d, final List<Download> events) {
        DownloadTask2 task = new DownloadTask2(d, app.getHttp(), app.getDb(), app);
        task.setListener((DownloadTask2.DownloadListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{DownloadTask2.DownloadListener.class},
                (proxy, method, args) -> events.add(copy((Download) args[0]))));
        task.restore();
        return task;
    }

    /** Runs one download to its end (7 or 9). */
    Download run(Download d) throws Exception {
        List<Download> events = new ArrayList<>();
        start(d, events);
        pumpUntil(() -> d.getState() == 7 || d.getState() == 9);
        return d;
    }

    /**
     * The task's webView field holds the X5 view. getView gives the android.webkit.WebView
     * underneath, whose shadow records loaded URLs and registered bridges.
     */
    static ShadowWebView page(DownloadTask2 task) {
        Object x5 = ReflectionHelpers.getField(task, "webView");
        return shadowOf((android.webkit.WebView) ReflectionHelpers.callInstanceMethod(x5, "getView"));
    }

    /**
     * Calls showSource(String) on the bridge object by reflection, as the page's script would.
     */
    static void showSource(Object bridge, String src) {
        ReflectionHelpers.callInstanceMethod(bridge, "showSource", ReflectionHelpers.ClassParameter.from(String.class, src));
    }

    static Download copy(Download d) {
        Download c = new Download();
        c.setId(d.getId());
        c.setState(d.getState());
        c.setLocalUrl(d.getLocalUrl());
        return c;
    }

    List<Integer> states(int id) {
        List<Integer> s = new ArrayList<>();
        // Iterating a Collections.synchronizedList needs a manual lock on the list itself.
        synchronized (broadcasts) {
            for (Download d : broadcasts) if (d.getId() == id) s.add(d.getState());
        }
        return s;
    }

    /**
     * Only consecutive repeats are dropped: 1,4,4,5,4,7 becomes 1,4,5,4,7, so a state that comes
     * back later appears again.
     */
    static List<Integer> distinct(List<Integer> states) {
        List<Integer> s = new ArrayList<>();
        for (Integer i : states) if (s.isEmpty() || !s.get(s.size() - 1).equals(i)) s.add(i);
        return s;
    }

    /**
     * Counts exact matches among the stub server's recorded requests, written as "METHOD url".
     */
    static int count(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }

    /**
     * Runs only what is already due, without moving the clock on, then sleeps 50 ms so background
     * threads can progress.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
