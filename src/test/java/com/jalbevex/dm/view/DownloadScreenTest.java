/*
 * Tests the two download activities and UpdateManager's apk flow against the stub server. setUp
 * resets the server's media delay and update state, then keeps the application and its shadow. The
 * service test feeds each recorded start intent to a single ServiceController so that pause,
 * resume and completion reach the screen's row. The update tests record handler codes through
 * callback, find each dialog with waitForDialog, and pump the main looper before every assertion,
 * because codes and dialogs arrive asynchronously.
 */
package com.jalbevex.dm.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevex.dm.BaseApplication;
import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.jalbevex.dm.download.Logger;
import com.jalbevex.dm.download.UpdateManager;
import com.jalbevex.dm.model.Download;
import com.jalbevex.dm.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two download screens (started directly: nothing routes to them) and the update's apk
 * download. Robolectric records startService instead of starting the service: the test hands each
 * recorded intent to one DownloadService, whose broadcasts reach the screen's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest extends TestSupport {

    /**
     * Used for the download database, the http client passed to UpdateManager, and the test's own
     * broadcasts.
     */
    BaseApplication app;
    /**
     * Records startService calls. Each getNextStartedService call takes the next recorded intent,
     * or returns null when none is left.
     */
    ShadowApplication shadowApp;

    /**
     * The server is shared, so resetting it here keeps one test's delay or update version from
     * reaching the next test.
     */
    @Before
    public void setUp() {
        server.setMediaDelayMillis(0);
        server.resetUpdate();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    @Test
    public void testServiceScreenStartsItsDownloadAndItsButtonPausesAndResumesIt() throws Exception {
        // A 150 ms delay slows the media body enough that the pause lands before the download
        // ends.
        server.setMediaDelayMillis(150);
        DownloadActivity_TestService a = Robolectric.buildActivity(DownloadActivity_TestService.class).setup().get();
        a.findViewById(R.id.button_add).performClick();
        Intent add = shadowApp.getNextStartedService();
        assertEquals(DownloadService.class.getName(), add.getComponent().getClassName());
        // Command 3 carries the Download with id 66 as its cmdExtra.
        assertEquals(3, add.getIntExtra("cmdType", -1));
        assertEquals(66, ((Download) add.getSerializableExtra("cmdExtra")).getId());
        // its one download is started once
        a.findViewById(R.id.button_add).performClick();
        assertNull(shadowApp.getNextStartedService());
        assertEquals(1, a.wrapLayout.getChildCount());

        // The row is tagged with the download id 66, and its button and status views are tagged by
        // name.
        LinearLayout row = (LinearLayout) a.wrapLayout.findViewWithTag(66);
        final Button button = (Button) row.findViewWithTag("button");
        final TextView status = (TextView) row.findViewWithTag("status");
        // Start ids 1, 2 and 3 are used for the add, pause and resume intents in turn, all on this
        // one service.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, add)
                .create().startCommand(0, 1);
        // loading (state 4, the item started): "暂停" sends cmd 5, whose resume() pauses the item
        pumpUntil(() -> "暂停".equals(button.getText().toString()) && !status.getText().toString().endsWith("null"));
        button.performClick();
        Intent pause = shadowApp.getNextStartedService();
        assertEquals(5, pause.getIntExtra("cmdType", -1));
        service.withIntent(pause).startCommand(0, 2);
        pumpUntil(() -> "继续".equals(button.getText().toString()));
        // The paused state is 5 in the database, not only on the button.
        assertEquals(5, app.getDb().findById(Download.class, 66).getState());
        // no more bytes arrive and nothing starts it again
        File file = new File(Logger.getDownloadRoot(app), "999/66/new.mp4");
        // After 200 ms any bytes still in flight would have been written. Taking the length then
        // and again after settle shows that the file stops growing.
        Thread.sleep(200);
        long length = file.length();
        settle();
        assertEquals(length, file.length());
        assertTrue(length < StubServer.MEDIA_SIZE);
        assertEquals("继续", button.getText().toString());

        // "继续" sends cmd 6 (set waiting), which starts it again: it goes on to the end
        button.performClick();
        Intent resume = shadowApp.getNextStartedService();
        assertEquals(6, resume.getIntExtra("cmdType", -1));
        service.withIntent(resume).startCommand(0, 3);
        pumpUntil(() -> "成功".equals(button.getText().toString()));
        assertTrue(status.getText().toString().startsWith("aa01  100 "));
        // The finished file has to equal the server's whole media body, so the resumed download
        // must have ended with every byte.
        assertArrayEquals(StubServer.mediaBytes(), Files.readAllBytes(file.toPath()));

        // failed (9) reads "重新"; a broadcast without a download is ignored
        Download failed = (Download) resume.getSerializableExtra("cmdExtra");
        failed.setState(9);
        app.sendBroadcast(new Intent("com.jalbevex.dm.downloadService.broadcast").putExtra("cmdExtra", failed));
        app.sendBroadcast(new Intent("com.jalbevex.dm.downloadService.broadcast"));
        pumpUntil(() -> "重新".equals(button.getText().toString()));
    }

    @Test
    public void downloadScreenAddButtonMakesANewItemAndAddsRowsOnlyForItsDownloads() throws Exception {
        // The first click creates downloadItem with id 1 and an empty url, but adds no row.
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        a.findViewById(R.id.button_add).performClick();
        assertEquals(1, a.downloadItem.getDownloadId());
        assertEquals("", a.downloadItem.getUrl());
        assertEquals(0, a.wrapLayout.getChildCount());
        // Only after a Download is in downloads do the further clicks add rows. Two clicks give
        // one row, and they replace downloadItem with a new object.
        a.downloads.add(new Download());
        Object first = a.downloadItem;
        a.findViewById(R.id.button_add).performClick();
        a.findViewById(R.id.button_add).performClick();
        assertNotSame(first, a.downloadItem);
        assertEquals(1, a.wrapLayout.getChildCount());
        assertTrue(a.wrapLayout.getChildAt(0).findViewWithTag("status") instanceof TextView);
    }

    /**
     * The server's apk is some bytes: no package, no signatures, so it never matches the app. The
     * matching case cannot be tested honestly here: Robolectric's PackageManager gives the app no
     * signatures and reads none from an archive.
     */
    @Test
    public void confirmingTheUpdateDownloadsTheApkAndDeletesItWhenItIsNotThisApp() throws Exception {
        server.setUpdateVersion("2.0");
        DownloadActivity host = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final List<Integer> codes = callback(host, false);
        AlertDialog prompt = waitForDialog(null);
        // Strips the leading non-digit characters from the title, leaving the offered version
        // "2.0".
        assertEquals("2.0", text(prompt, R.id.txt_title).replaceAll("^\\D*", ""));
        prompt.getWindow().findViewById(R.id.btn_pos).performClick();
        AlertDialog progress = waitForDialog(prompt);
        assertFalse(prompt.isShowing());
        // Code 14 is the one this flow ends with. Code 13 never arrives, and no activity is
        // started.
        pumpUntil(() -> codes.contains(14));
        assertTrue(server.requests().contains("GET http://data.anime-site.example/apk/dm-2.0.apk"));
        assertFalse(new File(Logger.getStoragePath(host), "dm-2.0.apk").exists());
        // The progress dialog stays open and shows update_error until its negative button is
        // pressed.
        assertEquals(host.getString(R.string.update_error), text(progress, R.id.txt_msg));
        assertFalse(codes.contains(13));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(progress.isShowing());
        progress.getWindow().findViewById(R.id.btn_neg).performClick();
        assertFalse(progress.isShowing());
    }

    @Test
    public void cancelClosesThePromptAndTheProgressDialogStopsTheDownload() throws Exception {
        server.setUpdateVersion("3.0");
        DownloadActivity host = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        List<Integer> codes = callback(host, false);
        AlertDialog prompt = waitForDialog(null);
        prompt.getWindow().findViewById(R.id.btn_neg).performClick();
        // The callback handler runs on the main looper, so it must be idled before codes can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        // Cancelling the prompt yields exactly the codes 10 and 11, in that order.
        assertEquals(list(10, 11), codes);

        // a slow body of 16 chunks, so the download still runs at the cancel; unstopped, it would
        // end (in 14) within the second
        server.setMediaDelayMillis(40);
        codes = callback(host, false);
        AlertDialog second = waitForDialog(prompt);
        second.getWindow().findViewById(R.id.btn_pos).performClick();
        // Passing the second prompt keeps waitForDialog from returning it again before the
        // progress dialog shows.
        AlertDialog progress = waitForDialog(second);
        progress.getWindow().findViewById(R.id.btn_neg).performClick();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives an unstopped download time to end and post 14. The second idle then
        // delivers anything that was posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list(10, 12), codes);
        // A file shorter than the whole body shows that the download stopped partway.
        assertTrue(new File(Logger.getStoragePath(host), "dm-3.0.apk").length() < StubServer.MEDIA_SIZE);
        server.setMediaDelayMillis(0);
    }

    // ---------------------------------------------------------------- helpers

    /** Runs an update check from host; returns the callback codes as they arrive. */
    List<Integer> callback(DownloadActivity host, boolean silent) {
        // The list is returned before any code arrives. It fills only as the main looper runs the
        // handler, so callers must pump or idle before asserting.
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        UpdateManager manager = new UpdateManager(host, app.getHttp(), silent);
        manager.setCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        // The callback is set before checkUpdate, so the first code is not missed.
        manager.checkUpdate();
        return codes;
    }

    /**
     * The loop pumps until the latest alert dialog exists, is showing, and is not previous.
     * Passing null accepts the first dialog shown.
     */
    static AlertDialog waitForDialog(final AlertDialog previous) throws Exception {
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    /**
     * Builds a plain ArrayList so that assertEquals can compare it element by element with the
     * synchronized list of codes.
     */
    static List<Integer> list(Integer... codes) {
        List<Integer> l = new ArrayList<>();
        Collections.addAll(l, codes);
        return l;
    }
}
