/*
 * Robolectric tests of the launch flow. The splash LaunchActivity stores the settings answered by
 * the test server in preferences, checks for an update, and after its delay starts either
 * LaunchAdActivity or IndexActivity. LaunchAdActivity picks an ad fragment by the stored ad type
 * and then moves on to the index. Each test shapes the server answers or the stored settings,
 * builds the activity, waits for the asynchronous results, moves time on with idle, and reads the
 * started activity through next.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.TestSupport;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the launch ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {
    @Before
    public void reset() {
        // The server's settings and update answers are reset before every test, so a setSetting or
        // setUpdateVersion in one test never reaches the next.
        server.resetSettings();
        server.resetUpdate();
    }

    /** The class name of the activity a started next, or null. */
    static String next(Activity a) {
        // Robolectric's getNextStartedActivity takes the intent off its queue, so a second call
        // gives null unless another start happened; the tests rely on this to prove nothing is
        // started twice.
        Intent i = shadowOf(a).getNextStartedActivity();
        // The short class name is relative to the package, so ".view.IndexActivity" becomes
        // "IndexActivity".
        return i == null ? null : i.getComponent().getShortClassName().replace(".view.", "");
    }

    @Test
    public void splashStoresTheSettingsChecksTheUpdateAndOpensTheAd() throws Exception {
        // launchADTime 3 and listAdTime 240 are checked below without being set here, so they come
        // from the server's answer after the reset.
        server.setSetting("launchTime", 1);
        server.setSetting("adTypeLaunch", 2);
        final LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waiting on the key set above shows the settings answer has been stored before the other
        // keys are read.
        waitFor(() -> settings().getInt("setting_launchTime", 0) == 1);
        assertEquals(2, settings().getInt("setting_adTypeLaunch", 0));
        assertEquals(3, settings().getInt("setting_launchADTime", 0));
        assertEquals(240, settings().getInt("setting_listAdTime", 0));
        // the same version: no update dialog, the "already latest" tip
        waitFor(() -> tip().equals("已是最新版本"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back is consumed (returns true) but neither finishes the splash nor starts anything
        // early.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        assertNull(next(a));
        // the first launch waits the default 3 s, then opens the ad since launchADTime is 3
        idle(3000);
        assertEquals("LaunchAdActivity", next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionHoldsTheSplashUntilTheDialogIsCancelledThenOpensIndex() throws Exception {
        server.setUpdateVersion("2.0");
        // With launchADTime 0 the splash leads to IndexActivity instead of the ad, as the cancel
        // below shows.
        server.setSetting("launchADTime", 0);
        settings().edit().putInt("setting_launchTime", 1).commit();
        final LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：2.0", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The settings are still stored while the update dialog is showing.
        waitFor(() -> settings().getInt("setting_launchADTime", -1) == 0);
        // the dialog stops the launch timer
        idle(3000);
        assertNull(next(a));
        // The negative button cancels the dialog and lets the launch go on; 100 ms later the index
        // has been started.
        dialog.findViewById(R.id.btn_neg).performClick();
        idle(100);
        assertEquals("IndexActivity", next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedUpdateAnswerShowsTheFailureTipAndMovesOn() throws Exception {
        // The answer "none" cannot be compared as a version, so the check reports failure and the
        // launch still proceeds within 1000 ms.
        server.setUpdateVersion("none");
        server.setSetting("launchADTime", 0);
        settings().edit().putInt("setting_launchTime", 1).commit();
        final LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> tip().equals("检查更新失败"));
        idle(1000);
        assertEquals("IndexActivity", next(a));
    }

    @Test
    public void installedVersionThatIsNotANumberFailsTheCheckAndMovesOn() throws Exception {
        server.setSetting("launchADTime", 0);
        settings().edit().putInt("setting_launchTime", 1).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info sets the installed versionName; "1.0.2" has two dots,
        // so the check fails the same way as an unusable server answer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.2";
        final LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> tip().equals("检查更新失败"));
        idle(1000);
        assertEquals("IndexActivity", next(a));
    }

    /**
     * The ad type and seconds are written before the activity is built, so its creation reads
     * them.
     */
    static LaunchAdActivity launchAd(int adType, int seconds) {
        settings().edit().putInt("setting_adTypeLaunch", adType).putInt("setting_launchADTime", seconds).commit();
        return Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
    }

    @Test
    public void gdtAndBaiduWithoutAdMoveOnToIndexOnce() throws Exception {
        // Type 0 must host the GDT fragment and type 1 the Baidu fragment.
        for (int type = 0; type <= 1; type++) {
            LaunchAdActivity a = launchAd(type, 10);
            assertEquals(type == 0 ? AdGDTLauncnFragment.class : AdBDLauncnFragment.class,
                    a.getSupportFragmentManager().findFragmentById(R.id.page_ad).getClass());
            // No ad is served in the test, so after 100 ms the activity moves on to the index by
            // itself.
            idle(100);
            assertEquals("IndexActivity", next(a));
            assertTrue(a.isFinishing());
            // neither the ad time nor a later dismiss opens it again
            a.onBDADDismissed();
            // 11000 ms is past the 10 s ad time passed to launchAd, so a leftover timer would have
            // fired by now.
            idle(11000);
            assertNull(next(a));
        }
    }

    @Test
    public void webAdShowsTheAdPageUntilTheAdTimeAndBackStays() throws Exception {
        // Type 2 is the web ad, shown for 2 seconds.
        LaunchAdActivity a = launchAd(2, 2);
        AdWebFragment f = (AdWebFragment) a.getSupportFragmentManager().findFragmentById(R.id.page_ad);
        WebView web = f.getView().findViewById(R.id.ad_webview);
        assertEquals("http://data.example/appdata/pageAd.php?type=adLaunch", web.getUrl());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 1500 ms nothing has started; by 2100 ms the 2 s ad time has passed and the index is
        // opened.
        idle(1500);
        assertNull(next(a));
        idle(600);
        assertEquals("IndexActivity", next(a));
        assertTrue(a.isFinishing());
    }
}
