package com.jalbevex.dm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.view.PageActivity;
import com.lidroid.xutils.DbUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the test classes share. A test class extends it: the server replacement runs while the
 * class's tests run, with the JVM's proxy pointed at it, and the helpers below are at hand.
 */
public abstract class TestSupport {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.startAndSetProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---------------------------------------------------------------- the main looper

    /** Runs the main looper's clock on by millis, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Until the condition holds (10 s of real time at most), sleeps 50 ms and runs the clock on 100 ms. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
            idle(100);
        }
    }

    /** Lets the main looper run for about a second (delayed posts of the pages included). */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    /**
     * Until the condition holds (300 rounds, 15 s at most), runs what is due on the main looper
     * and sleeps 50 ms: the clock is not run on, only real time passes. A condition that holds
     * at once returns before the looper runs.
     */
    public static void pumpUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(condition.call()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in 15 s", condition.call());
    }

    // ---------------------------------------------------------------- the app

    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
    }

    public static DbUtils db() {
        return DbUtils.create(RuntimeEnvironment.getApplication());
    }

    /** A PageActivity showing the object as a page of the type, set up. */
    public static PageActivity open(BaseObject object, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra("bundle", new BundleEx(object, type));
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    /** The page's fragment. */
    @SuppressWarnings("unchecked")
    public static <T> T fragment(PageActivity a) {
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    public static <T> T extra(Intent intent, String key) {
        return (T) intent.getSerializableExtra(key);
    }

    // ---------------------------------------------------------------- views

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at a position of the list, once laid out. */
    public static View item(final RecyclerView list, final int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the latest dialog still showing (the tip), joined; "" when none shows. */
    public static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup && !(v instanceof ListView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
