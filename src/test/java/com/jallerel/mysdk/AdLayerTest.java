/*
 * Robolectric tests that drive the app's ad layer through the stub ad SDKs: export held behind a
 * reward video, the record tab's closable banner, the splash routed to GDT, CSJ or Huawei with
 * fallback, consent revocation, the click cap and the Huawei channel's banner. Each test sets
 * switches in the "mysdk" shared preferences with sw before building an activity. It then advances
 * the main looper with idle so the stubs' posted ad callbacks and timers run, and reads dialogs
 * back through ShadowDialog.
 */
package com.jallerel.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.screenrecorder.MediaStoreProvider;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.activity.SettingActivity;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.splash.SplashView;
import com.mivoria.ads.CSJSdk;
import com.velvolor.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // CSJSdk.hasInited is static and survives between tests in one JVM, so it is cleared here;
        // otherwise the CSJ splash test could pass on an init done by an earlier test.
        CSJSdk.hasInited = false;
    }

    /**
     * Writes with commit, which is synchronous, so the switch is stored before the next activity
     * is built and reads it.
     */
    private void sw(String key, boolean value) {
        context.getSharedPreferences("mysdk", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Moves the main looper's clock forward by that many seconds and runs each task posted or
     * delayed within that time; this is where the stubs' posted ad callbacks and countdowns get
     * run.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly. Returns null
     * when nothing matches, so a caller that clicks the result throws.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a 4-byte file and passes its path to BaseAction.shareBA as a video from a plain
     * Activity.
     */
    private void export() throws IOException {
        File file = new File(context.getExternalFilesDir(null), "Record_1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAction.shareBA(activity, BaseAction.TYPE_VIDEO, Collections.singletonList(file.getPath()), false);
    }

    @Test
    public void exportWaitsForTheRewardVideoWhenRewardAdsAreOn() throws IOException {
        MediaStoreProvider media = MediaStoreProvider.install();
        export();
        // The newest dialog is the export prompt. Confirming it must first show a loading dialog
        // and save nothing until the reward ad's posted events have run within the following
        // second.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(media.names.isEmpty());
        idle(1);
        assertFalse(loading.isShowing());
        assertEquals(1, media.names.size());
        assertTrue(media.names.keySet().iterator().next().toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue(media.names.values().iterator().next().startsWith("video_"));
    }

    @Test
    public void exportRunsAtOnceWhenRewardAdsAreOff() throws IOException {
        // With reward_open off, no dialog appears and the file is saved at once, with no looper
        // time needed.
        sw("reward_open", false);
        MediaStoreProvider media = MediaStoreProvider.install();
        export();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, media.names.size());
    }

    @Test
    public void recordTabShowsAClosableBanner() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        ViewGroup feed = main.findViewById(R.id.feed_container);
        assertTrue(feed.getChildCount() > 0);
        assertNotNull(findText(feed, "广告"));
        // Clicking the close mark must leave the container with no children, so the banner is
        // removed rather than hidden.
        findText(feed, "×").performClick();
        assertEquals(0, feed.getChildCount());
    }

    private SplashActivity splash() {
        // Consent is stored as given first; the revocation test shows that without it a consent
        // dialog holds the splash.
        sw("privacy", true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2);
        return activity;
    }

    private static void assertReachesMain(SplashActivity activity) {
        // Ten seconds covers the splash countdown. getNextStartedActivity is null when nothing was
        // started, so that case fails with an exception.
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDK.TARGET_ACTIVITY, next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashRunsThroughGdtByDefault() {
        SplashActivity activity = splash();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gdt).getVisibility());
        assertNotNull(findText(activity.findViewById(R.id.splash_container), "广告"));
        assertReachesMain(activity);
    }

    @Test
    public void splashRunsThroughCsjWhenGdtIsOff() {
        sw("use_gdt", false);
        SplashActivity activity = splash();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.csj).getVisibility());
        assertNotNull(findText(activity.findViewById(R.id.splash_container_csj), "广告"));
        assertTrue(CSJSdk.hasInited);
        assertReachesMain(activity);
    }

    @Test
    public void splashRunsThroughHuaweiWhenSwitched() {
        sw("use_hw", true);
        SplashActivity activity = splash();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        assertTrue(container.getChildAt(0) instanceof SplashView);
        assertReachesMain(activity);
    }

    @Test
    public void splashFallsBackFromGdtToCsjWhenNoAdThenGoesOn() {
        // With no active network, stub requests fail as offline, so the GDT splash gets no ad; the
        // CSJ view must then be shown, the GDT one gone, and the main screen still reached.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity activity = splash();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.csj).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gdt).getVisibility());
        assertReachesMain(activity);
    }

    @Test
    public void revokingConsentAsksForItAgainAtNextStart() {
        sw("privacy", true);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_revoke).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(SDK.getInstance().getPrivacy());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(setting.isFinishing());

        // Built after revocation cleared privacy: the consent dialog must show, and even after ten
        // seconds no activity may be started.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("用户协议与隐私政策", ((TextView) consent.findViewById(R.id.tv_title)).getText().toString());
        idle(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adClicksPastTheDailyLimitAreBlocked() {
        // Each click up to Config.MAX_CLICKS, alternating the flag, returns false, meaning not
        // blocked. The next one, a reward click, returns true, so banner and reward clicks count
        // toward one cap; with a cap of 3, clicks 1 to 3 pass and the 4th is blocked.
        for (int i = 0; i < Config.MAX_CLICKS; i++) {
            assertFalse(SDK.getInstance().onBannerClick(i % 2 == 0));
        }
        assertTrue(SDK.getInstance().onRewardClick(false));
    }

    @Test
    public void huaweiChannelServesItsOwnBanner() {
        context.getSharedPreferences("mysdk", Context.MODE_PRIVATE).edit().putString("channel", "huawei").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout feed = new RelativeLayout(activity);
        activity.setContentView(feed);
        // With the channel set to huawei, one second after loadBanner the feed's first child must
        // be the Huawei BannerView.
        SDK.getInstance().loadBanner(activity, feed, "g", "", "grow", "hw");
        idle(1);
        assertTrue(feed.getChildAt(0) instanceof BannerView);
    }
}
