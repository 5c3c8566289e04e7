/*
 * Drives the app with Robolectric from first launch to the settings screen: the splash consent
 * dialog, the main activity's tabs, the settings rows stored through FileUntil, the web pages and
 * feedback form that settings opens, and a recorder started with the stored values. Activities are
 * built with Robolectric.buildActivity, and each click is followed by idle() so assertions see the
 * state after the work the click posted. Started activities are not launched on their own: a test
 * takes the queued Intent from the activity's shadow and builds the next screen from it. Static
 * recorder state and sticky EventBus events are reset after every test so later tests start clean.
 */
package com.dordario.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.compat.Compatibility;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordario.screenrecorder.base.CustomChoiceDialog;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.view.RecorderFragment;
import com.dordario.screenrecorder.view.activity.AdviseActivity;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.activity.SettingActivity;
import com.dordario.screenrecorder.view.activity.WebViewActivity;
import com.dordario.screenrecorder.view.fragment.LibraryImageFragment;
import com.dordario.screenrecorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.dordario.screenrecorder.view.fragment.setting.HomeSettingFragment;
import com.jallerel.ui.PrivacyDialog;
import com.velvolor.SplashActivity;

import java.time.Duration;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {
    /**
     * Robolectric's application for the current test; FileUntil, the intents and the permission
     * grants below all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RecorderScreen keeps its data and recording flag in static fields, so both are reset
        // here; otherwise the next test in the same JVM would see what this test left behind.
        RecorderScreen.setItenData(null);
        RecorderScreen.recording = false;
        // Sticky events outlive the activities that posted them and would be delivered to the next
        // test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due, without moving the clock, so
        // delayed posts such as the splash timers need nextStarted instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once; idle() then runs what that listener posted, such
        // as fragment transactions or dialog dismissal.
        a.findViewById(id).performClick();
        idle();
    }

    private static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Runs the splash's timers until it starts the next screen. */
    private static Intent nextStarted(Activity a) {
        // Advances the looper clock in 500 ms steps until an activity start is queued, giving up
        // after 60 steps (30 s of looper time); peek leaves the Intent queued so the get below can
        // return it.
        for (int i = 0; i < 60 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Returns null if no start was queued within the 60 steps, and callers then fail on
        // getComponent().
        return shadowOf(a).getNextStartedActivity();
    }

    private MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments are attached before the idle() that follows.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    /**
     * Finds the one visible fragment, which is how the tests tell which tab the bottom bar
     * selected; it returns null if no fragment is visible.
     */
    private static Fragment shownTab(MainActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Fails as soon as a second visible fragment turns up, so a tab switch that leaves
                // the old tab showing is caught.
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void choose(Activity a, int row, String item) {
        click(a, row);
        Dialog d = ShadowDialog.getLatestDialog();
        // The row click must open a CustomChoiceDialog; the dialog is taken as the latest shown
        // one, so it has to be the dialog this click opened.
        assertTrue(d instanceof CustomChoiceDialog && d.isShowing());
        ListView lv = d.findViewById(R.id.lv_choice);
        // Items are matched with equals against each adapter item, and every matching position is
        // clicked; if nothing matches, no click happens and the dialog stays open.
        for (int i = 0; i < lv.getCount(); i++) {
            if (item.equals(lv.getItemAtPosition(i))) {
                // performItemClick needs a row view, so one is built from the adapter; this calls
                // the list's item listener as a tap on row i would.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        idle();
        // Choosing an item is expected to close the dialog, which also shows that the item was
        // found.
        assertFalse(d.isShowing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void firstStartAgreeGoesThroughSplashToRecordTabWithDefaults() {
        // On the first start no consent is stored yet, so the splash is expected to show its
        // consent dialog as soon as it is set up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        clickIn(consent, R.id.tv_confirm);
        // After agreeing, the splash reaches MainActivity only through its timers, hence
        // nextStarted rather than a single idle.
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = startMain(next);
        // Without an action in the Intent, the record tab is the selected radio button and
        // RecorderFragment is the visible fragment.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertTrue(shownTab(main) instanceof RecorderFragment);
        FileUntil f = new FileUntil(app);
        // Passing the splash has written the defaults to FileUntil; the later settings test flips
        // each boolean away from these values.
        assertEquals("720p", f.readFileString("setting_resolution"));
        assertEquals("自动", f.readFileString("setting_bit_rate"));
        assertEquals("自动", f.readFileString("setting_fps"));
        assertEquals("3秒", f.readFileString("setting_count_down"));
        assertTrue(f.readFileBoolean("setting_enable_audio"));
        assertTrue(f.readFileBoolean("setting_hide_window"));
        assertTrue(f.readFileBoolean("setting_can_shake"));
        assertFalse(f.readFileBoolean("setting_no_popup_when_capture"));

        // Second start: consent is remembered, no dialog, straight through the splash.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void declineTwiceExits() {
        // Consent is not stored at this point, so the splash shows the same first dialog as in the
        // first-start test.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        clickIn(first, R.id.tv_cancel);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Declining once shows a second, different dialog and leaves the process alive; only the
        // second decline kills it.
        assertTrue(second != first && second.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        clickIn(second, R.id.tv_cancel);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eachTabOpensItsScreen() {
        // Each tab click is checked by the one fragment that shownTab finds visible, ending on the
        // record tab to show that switching back works too.
        MainActivity main = startMain();
        click(main, R.id.rb_works);
        assertTrue(shownTab(main) instanceof HomeLibraryVideoFragment);
        click(main, R.id.rb_edit);
        assertTrue(shownTab(main) instanceof LibraryImageFragment);
        click(main, R.id.rb_setting);
        assertTrue(shownTab(main) instanceof HomeSettingFragment);
        click(main, R.id.rb_home);
        assertTrue(shownTab(main) instanceof RecorderFragment);
    }

    @Test
    public void editActionOpensWorksTab() {
        // The action "Edit" makes MainActivity open on the works tab rather than the record tab.
        MainActivity main = startMain(new Intent(app, MainActivity.class).setAction("Edit"));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_works)).isChecked());
        assertTrue(shownTab(main) instanceof HomeLibraryVideoFragment);
    }

    @Test
    public void settingsAreStoredReadBackAndUsedByRecorder() {
        MainActivity main = startMain();
        click(main, R.id.rb_setting);
        assertEquals("720p", text(main, R.id.tvSettingResolution));
        // Each choose() opens the row's choice dialog and taps the item with exactly this text;
        // the text is also the value that is stored and shown later.
        choose(main, R.id.setting_resolution, "1080p");
        choose(main, R.id.setting_quality, "8 Mbps");
        choose(main, R.id.settings_fps, "60p");
        choose(main, R.id.lnCountDownSettingRemote, "5秒");
        // Clicking these rows flips their switches, so each stored boolean ends opposite to its
        // first-start default: audio, hide window and shake true to false, no popup false to true.
        click(main, R.id.setting_audio);
        click(main, R.id.lnHideRecordSettingRemote);
        click(main, R.id.lnShakePhoneSettingRemote);
        click(main, R.id.lnOffPopUpAfterSettingRemote);
        // The switch itself, not its row.
        click(main, R.id.swNoCloseSettingRemote);

        // FileUntil reads the same stored keys the settings screen wrote, so these checks do not
        // go through any view.
        FileUntil f = new FileUntil(app);
        assertEquals("1080p", f.readFileString("setting_resolution"));
        assertEquals("8 Mbps", f.readFileString("setting_bit_rate"));
        assertEquals("60p", f.readFileString("setting_fps"));
        assertEquals("5秒", f.readFileString("setting_count_down"));
        assertFalse(f.readFileBoolean("setting_enable_audio"));
        assertFalse(f.readFileBoolean("setting_hide_window"));
        assertFalse(f.readFileBoolean("setting_can_shake"));
        assertTrue(f.readFileBoolean("setting_no_popup_when_capture"));
        assertTrue(f.readFileBoolean("setting_noclose_remote"));

        // A new MainActivity has to rebuild the settings tab from storage, so these texts and
        // switch states come from the stored values, not from views left over from the first one.
        main.finish();
        MainActivity again = startMain();
        click(again, R.id.rb_setting);
        assertEquals("1080p", text(again, R.id.tvSettingResolution));
        assertEquals("8 Mbps", text(again, R.id.tvSettingQuality));
        assertEquals("60p", text(again, R.id.tvSettingFPS));
        assertEquals("5秒", text(again, R.id.tvCountDownSettingRemote));
        assertFalse(checked(again, R.id.swAudio));
        assertFalse(checked(again, R.id.swHideRecordSettingRemote));
        assertFalse(checked(again, R.id.swSettingShake));
        assertTrue(checked(again, R.id.swOffPopUpAfterSettingRemote));
        assertTrue(checked(again, R.id.swNoCloseSettingRemote));

        // The recorder takes these values: 8 Mbit/s, 60 fps, no audio track, 1080 parsed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderScreen.setItenData(RecordTest.consent());
        // Disables compatibility change 269849258 only for the recorder calls that follow; the
        // overrides are cleared right after run() so later code sees the defaults again.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        RecorderScreen recorder = new RecorderScreen(app);
        // startRecord(false) prepares the recording, and run() is then called directly on the test
        // thread, so the MediaRecorder is configured before the assertions.
        recorder.startRecord(false);
        recorder.run();
        Compatibility.clearOverrides();
        assertTrue(RecorderScreen.recording);
        // The recorder keeps its MediaRecorder in a private static field, read here by reflection
        // so its shadow can report the configured values.
        ShadowMediaRecorder mr = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(RecorderScreen.class, "mediaRecorder"));
        // The stored "8 Mbps" becomes 8 × 1024 × 1024 = 8,388,608 bit/s, and "60p" becomes a frame
        // rate of 60.
        assertEquals(8 * 1024 * 1024, mr.getVideoEncodingBitRate());
        assertEquals(60, mr.getVideoFrameRate());
        // Audio was switched off above, so the recorder is expected to leave the audio encoder at
        // AudioEncoder.DEFAULT.
        assertEquals(MediaRecorder.AudioEncoder.DEFAULT, mr.getAudioEncoder());
    }

    @Test
    public void settingLinksOpenWebPagesWithTheirTitles() {
        MainActivity main = startMain();
        click(main, R.id.rb_setting);
        click(main, R.id.settingPrivacy);
        // The privacy row queues a WebViewActivity Intent; building that activity shows the page
        // title and the URL loaded into its WebView.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("用户协议", text(page, R.id.tv_web_title));
        assertEquals(PrivacyDialog.getUserUrl(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        click(main, R.id.settingUser);
        SettingActivity links = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // ids and titles are parallel arrays: button i must open a web page titled titles[i].
        int[] ids = {R.id.btn_user, R.id.btn_privacy, R.id.btn_sdk, R.id.btn_perm, R.id.btn_info};
        String[] titles = {"用户协议", "隐私政策", "第三方信息共享清单", "应用权限清单", "个人信息收集列表"};
        for (int i = 0; i < ids.length; i++) {
            click(links, ids[i]);
            Intent it = shadowOf(links).getNextStartedActivity();
            WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
            assertEquals(titles[i], text(w, R.id.tv_web_title));
            // Each link must be an https URL, and the WebView must load exactly the URL passed in
            // the Intent's "url" extra.
            assertTrue(it.getStringExtra("url").startsWith("https://"));
            assertEquals(it.getStringExtra("url"), shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // The back button finishes the links screen.
        click(links, R.id.btn_back);
        assertTrue(links.isFinishing());
    }

    @Test
    public void feedbackFormRefusesEmptyText() {
        MainActivity main = startMain();
        click(main, R.id.rb_setting);
        click(main, R.id.settingFeed);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(AdviseActivity.class.getName(), it.getComponent().getClassName());
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class, it).setup().get();
        // AdviseActivity shows its form as an AlertDialog when set up, so the latest alert dialog
        // is the form.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = form.findViewById(R.id.tv_feeback);
        assertEquals(View.VISIBLE, text.getVisibility());

        // Confirming with empty text is refused: the form stays open and only a toast is shown.
        clickIn(form, R.id.tv_confirm);
        assertTrue(form.isShowing());
        assertEquals("输入内容不能为空!", ShadowToast.getTextOfLatestToast());

        text.setText("录制时能否加上画笔");
        // With text entered, confirming closes the form, shows the success toast and finishes
        // AdviseActivity.
        clickIn(form, R.id.tv_confirm);
        assertFalse(form.isShowing());
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(advise.isFinishing());
    }
}
