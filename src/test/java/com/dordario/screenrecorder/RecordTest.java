/*
 * Drives the screen recorder end to end under Robolectric. MainActivity, the widget service
 * MyService and the recording service ServiceRecoder are each built through a controller. Each
 * test clicks views or sends touches, sensor events or service commands, then asserts on recorder
 * settings, started intents, notifications, dialogs and saved files. setUp resets the static
 * recording state the app keeps, so one test's recording does not leak into the next, and tearDown
 * destroys whatever controllers were built. Work the app posts or runs on its own threads is
 * awaited by waitFor, which idles the main looper between polls. Capture consent comes from
 * consent(), whose projection proxy can refuse a repeated start.
 */
package com.dordario.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordario.screenrecorder.base.BaseActivity;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.capture.CaptureScreen;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.model.tranfer.TranferStopRecoder;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.service.ServiceRecoder;
import com.dordario.screenrecorder.view.activity.ActivityRequestPermission;
import com.dordario.screenrecorder.view.activity.ActivityViewVideoRecord;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.library_video.ResizeSurfaceView;
import com.dordario.screenrecorder.view.windows_widget.ViewHomeWidget;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private ServiceController<MyService> my;
    private ServiceController<ServiceRecoder> rec;
    /**
     * The length the player shadow reports through setUp's provider. It is read when that provider
     * is called, so a test lowers it before recording, e.g. 2000 in the pause test, whose stop
     * ends with the file deleted and the record_fail toast.
     */
    private int recordedMs = 5000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sticky events stay in the default bus across tests. A leftover start would reach the
        // next ServiceRecoder created, as the sticky-start test shows.
        EventBus.getDefault().removeAllStickyEvents();
        // Static fields on the app classes persist across tests in one JVM, so each one is reset.
        // 151 is the value statusRecoder holds after a stop in these tests.
        MyService.statusRecoder = 151;
        RecorderScreen.recording = false;
        RecorderScreen.setItenData(null);
        CaptureScreen.setResultData(null);
        // Private statics are cleared by reflection, as the app offers no setter for them.
        ReflectionHelpers.setStaticField(ServiceRecoder.class, "recorderScreen", null);
        ReflectionHelpers.setStaticField(MyService.class, "createWidgeted", false);
        // Overlay permission is on by default. The first test turns it off to reach the overlay
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        // The app targets API 29, where a projection needs no callback; the host enforces it for all.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // The host's media player reports this length for every recording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(recordedMs, 0));
    }

    @After
    public void tearDown() {
        // Overrides are process-wide, so they are cleared even when a test replaced setUp's
        // config.
        Compatibility.clearOverrides();
        MyService.statusRecoder = 151;
        // Null checks are needed because not every test builds all three controllers.
        if (main != null) main.pause().stop().destroy();
        if (my != null) my.destroy();
        if (rec != null) rec.destroy();
    }

    @Test
    public void circleAsksForOverlayThenPermissionsThenCaptureConsent() {
        ShadowSettings.setCanDrawOverlays(false);
        startMain();
        View circle = main.get().findViewById(R.id.circle);
        circle.performClick();
        // With overlays denied, the first click opens the overlay dialog, identified here by its
        // title.
        assertEquals("打开悬浮窗", dialogTitle());
        ShadowSettings.setCanDrawOverlays(true);
        circle.performClick();
        // Confirming the dialog makes MainActivity request its runtime permissions, RECORD_AUDIO
        // first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // With overlay and permissions granted but no consent stored, the click asks the system
        // for capture consent.
        circle.performClick();
        assertEquals(BaseActivity.REQUEST_CAPTURE_RECORD, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void circleWithAllGivenCountsDownRecordsWithSettingsPausesAndShortStopIsDeleted() throws Exception {
        // With a 2000 ms recording, the stop at the end of this test deletes the file.
        recordedMs = 2000;
        startMain();
        grantAll();
        FileUntil settings = new FileUntil(app);
        // Settings go into the same store the app reads. A countdown value makes viewCountTime
        // appear in MyService's window before recording starts.
        settings.writeFileString("setting_count_down", "1秒");
        settings.writeFileString("setting_bit_rate", "8 Mbps");
        settings.writeFileString("setting_fps", "25p");
        settings.writeFileBoolean("setting_hide_window", false);
        startRecording();
        // The countdown view is private to MyService and is reached by reflection.
        waitFor(() -> ((View) ReflectionHelpers.getField(my.get(), "viewCountTime")).isAttachedToWindow());
        waitFor(() -> RecorderScreen.recording);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(RecorderScreen.class, "mediaRecorder"));
        // The bit rate setting is applied as 8 × 1024 × 1024 = 8388608 bit/s, not 8,000,000.
        assertEquals(8 * 1024 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(25, recorder.getVideoFrameRate());
        // 720p on a 960 x 1410 screen: 720 wide, and 1057 made even.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1056, recorder.getVideoHeight());
        assertEquals(MediaRecorder.AudioSource.DEFAULT, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String path = RecorderScreen.filePath;
        // The recorder writes directly to RecorderScreen.filePath, the same file the stop later
        // removes.
        assertEquals(path, recorder.getOutputPath());

        // While recording, the home view swaps the start circle for the pause and stop controls.
        waitFor(() -> shown(R.id.rlRecorderPause) && shown(R.id.rlRecorderStop) && !shown(R.id.circle));
        TextView time = main.get().findViewById(R.id.itemTvTime);
        // The clock must already be at 00:01 before the pause, so the freeze check below tests a
        // clock that was running.
        waitFor(() -> "00:01".contentEquals(time.getText()));
        click(main.get().findViewById(R.id.btnRecorderPause));
        assertTrue(shown(R.id.rlRecorderResume) && !shown(R.id.rlRecorderPause));
        assertEquals(View.VISIBLE, notificationButton(R.id.btnNotifiResume).getVisibility());
        // Two waits of over a second each. If the timer kept counting while paused, the label
        // would differ between the two reads.
        Thread.sleep(1100);
        idle();
        String frozen = time.getText().toString();
        Thread.sleep(1100);
        idle();
        assertEquals(frozen, time.getText().toString());

        main.get().findViewById(R.id.btnRecorderStop).performClick();
        // Stopping this short recording removes the file, shows record_fail, brings the circle
        // back and resets the recorder to its initial state.
        waitFor(() -> !new File(path).exists());
        assertEquals(app.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.circle));
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
    }

    @Test
    public void stopOfALongerRecordingOpensThePreviewReloadsTheWorksAndSharesTheRecording() {
        // Installed before MainActivity starts, so the export done while sharing lands in this
        // provider.
        MediaStoreProvider media = MediaStoreProvider.install();
        startMain();
        grantAll();
        // The works tab counts saved recordings. It starts at 0 and must reach 1 after the stop
        // below.
        click(main.get().findViewById(R.id.rb_works));
        TextView works = main.get().findViewById(R.id.tvCountVideo);
        waitFor(() -> app.getString(R.string.works_count, 0).contentEquals(works.getText()));
        click(main.get().findViewById(R.id.rb_home));
        startRecording();
        waitFor(() -> RecorderScreen.recording);
        String path = RecorderScreen.filePath;
        main.get().findViewById(R.id.btnRecorderStop).performClick();
        // With the default 5000 ms length, the stop opens the preview activity with the recorded
        // path.
        Intent preview = waitForStarted(ActivityViewVideoRecord.class);
        assertEquals(path, preview.getStringExtra("PATH_VIDEO"));
        waitFor(() -> app.getString(R.string.works_count, 1).contentEquals(works.getText()));

        // The preview activity shows its content in a dialog and finishes itself at once.
        Activity host = Robolectric.buildActivity(ActivityViewVideoRecord.class, preview).create().get();
        assertTrue(host.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull((ResizeSurfaceView) dialog.findViewById(R.id.videoPreview));
        // A package with this name is installed, so the matching option in the share dialog can
        // reach a share chooser.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        dialog.findViewById(R.id.btnSharePreview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Other activities may have been queued before the chooser, and they are skipped. A
        // chooser must be queued, or the loop reaches null.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(app).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The streamed uri is the first row inserted into the fake media store, and that row's
        // path is the recording. Sharing therefore exported the file before sending it.
        assertEquals(media.paths.keySet().iterator().next(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(path, media.paths.values().iterator().next());
        dialog.findViewById(R.id.btnEditPreview).performClick();
        // Edit reopens MainActivity with the edit action and dismisses the dialog.
        assertEquals(MainActivity.TYPE_EDIT_FM, waitForStarted(MainActivity.class).getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withTheWidgetShownAndNoCountdownTheWidgetTimesAndItsMenuResumesTheSameFile() {
        startMain();
        grantAll();
        // The widget stays visible, and grantAll left no countdown, so recording starts at once
        // with the widget showing elapsed time.
        new FileUntil(app).writeFileBoolean("setting_hide_window", false);
        startRecording();
        waitFor(() -> RecorderScreen.recording);
        ViewHomeWidget home = ReflectionHelpers.getField(my.get(), "viewHomeWidget");
        // 150 is the status seen while recording. The menu's record button moves it to 152 and
        // back.
        assertEquals(150, MyService.statusRecoder);
        assertEquals(View.VISIBLE, home.tvTimeValue.getVisibility());
        assertEquals(View.VISIBLE, notificationButton(R.id.btnNotifiPause).getVisibility());
        String path = RecorderScreen.filePath;

        View touch = home.findViewById(R.id.layoutWidget);
        View menu = ReflectionHelpers.getField(my.get(), "viewMenuFourRight");
        // Each tap opens the widget menu, and the record button in it toggles between the two
        // statuses.
        tap(touch);
        click(menu.findViewById(R.id.btnRecord));
        assertEquals(152, MyService.statusRecoder);
        tap(touch);
        click(menu.findViewById(R.id.btnRecord));
        assertEquals(150, MyService.statusRecoder);
        // What the widget started, the system hands to the running ServiceRecoder.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ServiceRecoder.class.getName().equals(started.getComponent().getClassName())) {
                rec.withIntent(started).startCommand(0, 2);
            }
        }
        // This gives the app's own threads 300 ms to act on the resume before the final step.
        LockSupport.parkNanos(300_000_000L);
        idle();
        tap(touch);
        click(menu.findViewById(R.id.btnHome));
        // Home opens the preview with the original path, and the folder holds a single mp4, so the
        // resume continued the same file.
        assertEquals(path, waitForStarted(ActivityViewVideoRecord.class).getStringExtra("PATH_VIDEO"));
        assertEquals(1, FileUntil.getAppFolder(app).listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void aRecordingWhoseDisplayCannotBeMadeEndsAsAFailedRecording() {
        recordedMs = 0;
        startMain();
        grantAll();
        // Without the override the host refuses the projection's display.
        Compatibility.clearOverrides();
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.emptySet()));
        startRecording();
        // The failure must show as the record_fail toast, with no projection kept and no output
        // file left behind.
        waitFor(() -> app.getString(R.string.record_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(RecorderScreen.recording);
        assertNull(RecorderScreen.mediaProjection);
        assertFalse(new File(RecorderScreen.filePath).exists());
    }

    @Test
    public void aStoredConsentTheSystemRefusesIsAskedForAgain() {
        startMain();
        grantAll();
        // Zero allowed starts: the projection refuses its first start, like a consent the system
        // already used.
        RecorderScreen.setItenData(consent(0));
        startRecording();
        // The app discards the refused consent and asks again through ActivityRequestPermission
        // with type 1, the type this class sees for consent requests.
        assertEquals(1, waitForStarted(ActivityRequestPermission.class).getIntExtra("type", 0));
        assertNull(RecorderScreen.getItenData());
    }

    @Test
    public void recordingWithoutPermissionOrConsentAsksThroughActivityRequestPermission() {
        startMain();
        // No permissions are granted and no consent is stored, so the record command can only lead
        // to requests.
        startMyService();
        my.get().onStartCommand(new Intent(MyService.ACTION_RECODER), 0, 1);
        rec = Robolectric.buildService(ServiceRecoder.class, waitForStartedService(ServiceRecoder.class)).create().startCommand(0, 1);

        ActivityController<ActivityRequestPermission> asking =
                Robolectric.buildActivity(ActivityRequestPermission.class, waitForStarted(ActivityRequestPermission.class)).create();
        String[] asked = shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // The permission result is delivered by hand for request code 130. The activity then
        // finishes and starts the consent request.
        asking.get().onRequestPermissionsResult(130, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.get().isFinishing());

        Intent captureRequest = waitForStarted(ActivityRequestPermission.class);
        assertEquals(1, captureRequest.getIntExtra("type", 0));
        ActivityController<ActivityRequestPermission> consenting =
                Robolectric.buildActivity(ActivityRequestPermission.class, captureRequest).create();
        Intent consent = consent();
        // The consent screen's result is answered with RESULT_OK. The stored consent is checked by
        // identity, so the app keeps the very intent it received.
        shadowOf(consenting.get()).receiveResult(shadowOf(consenting.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, consent);
        assertTrue(consenting.get().isFinishing());
        assertSame(consent, RecorderScreen.getItenData());
        waitFor(() -> RecorderScreen.recording);
    }

    @Test
    public void widgetShowsOpensItsMenuItsButtonsActAndADropOnCloseClosesAll() {
        startMain();
        startMyService();
        View home = ReflectionHelpers.getField(my.get(), "viewHomeWidget");
        assertTrue(home.isAttachedToWindow());
        assertEquals(View.VISIBLE, home.getVisibility());
        View touch = home.findViewById(R.id.layoutWidget);
        WindowManager.LayoutParams params = ReflectionHelpers.getField(my.get(), "paramsHome");
        int statusBar = ReflectionHelpers.getStaticField(MyService.class, "statusBarHeight");
        // A drag along the button's row moves it and opens no menu (the widget maps raw y to
        // window y less the status bar, plus 2).
        int row = params.y, column = params.x;
        touch(touch, MotionEvent.ACTION_DOWN, column, row);
        touch(touch, MotionEvent.ACTION_MOVE, column - 60, row + statusBar - 2);
        assertEquals(column - 60, params.x);
        assertEquals(row, params.y);
        touch(touch, MotionEvent.ACTION_UP, column - 60, row + statusBar - 2);
        idle();
        // After a drag, the view held in viewFrame is not attached.
        assertFalse(((View) ReflectionHelpers.getField(my.get(), "viewFrame")).isAttachedToWindow());

        // A tap with no movement opens the four-button menu, and each button closes it again.
        tap(touch);
        View menu = ReflectionHelpers.getField(my.get(), "viewMenuFourRight");
        assertTrue(menu.isAttachedToWindow());
        click(menu.findViewById(R.id.btnCamera));
        assertTrue(((View) ReflectionHelpers.getField(my.get(), "viewCamera")).isAttachedToWindow());
        assertFalse(menu.isAttachedToWindow());
        tap(touch);
        click(menu.findViewById(R.id.btnHome));
        waitForStarted(MainActivity.class);
        tap(touch);
        click(menu.findViewById(R.id.btnRecord));
        // The record button starts ServiceRecoder with the literal action "False".
        assertEquals("False", waitForStartedService(ServiceRecoder.class).getAction());
        tap(touch);
        click(menu.findViewById(R.id.btnCapture));
        assertEquals(1, waitForStarted(ActivityRequestPermission.class).getIntExtra("type", 0));

        // A small drag makes the close target appear. Its size is measured asynchronously, hence
        // the wait before reading it.
        touch(touch, MotionEvent.ACTION_DOWN, params.x, params.y);
        touch(touch, MotionEvent.ACTION_MOVE, params.x - 5, params.y);
        View close = ReflectionHelpers.getField(my.get(), "viewCloseWd");
        waitFor(() -> close.getWidth() > 0 && (int) ReflectionHelpers.getField(my.get(), "sizeViewClose") > 0);
        WindowManager.LayoutParams closeParams = ReflectionHelpers.getField(my.get(), "paramsClose");
        // The drop point is the close view's centre: its window position plus half its width, with
        // the status bar added back to give raw y.
        int half = close.getWidth() / 2;
        touch(touch, MotionEvent.ACTION_MOVE, closeParams.x + half, closeParams.y + half + statusBar);
        touch(touch, MotionEvent.ACTION_UP, closeParams.x + half, closeParams.y + half + statusBar);
        idle();
        // Dropping on close removes the widget, stops MyService and finishes MainActivity.
        assertFalse(home.isAttachedToWindow());
        assertTrue(shadowOf(my.get()).isStoppedBySelf());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void notificationShowsWhileTheServiceRunsAndEachButtonReachesItsBranch() {
        startMain();
        startMyService();
        // Creating MyService puts it in the foreground with the app's notification.
        assertEquals(MyService.ID_FOREGROUND_NOTIFI, shadowOf(my.get()).getLastForegroundNotificationId());
        int[] buttons = {R.id.btnNotifiRecord, R.id.btnNotifiPause, R.id.btnNotifiResume, R.id.btnNotifiStop,
                R.id.btnNotifiCapture, R.id.btnNotifiCamera, R.id.btnNotifiHome, R.id.btnNotifiClose};
        String[] actions = {MyService.ACTION_RECODER, MyService.ACTION_PAUSE, MyService.ACTION_PLAY, MyService.ACTION_STOP,
                MyService.ACTION_CAPTURE, MyService.ACTION_EYE_VIEW, MyService.ACTION_HOME, MyService.ACTION_CLOSE};
        // The notification's RemoteViews are inflated locally so their buttons can be clicked.
        // Each click sends its pending intent as a started service.
        View content = shadowOf(my.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, content.findViewById(R.id.btnNotifiRecord).getVisibility());
        // The queue is drained first, so each click below is matched to the intent it started.
        while (shadowOf(app).getNextStartedService() != null) {
            // MainActivity's own start of MyService
        }
        List<Intent> sent = new ArrayList<>();
        // buttons and actions are paired by index, so both arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            click(content.findViewById(buttons[i]));
            Intent intent = waitForStartedService(MyService.class);
            assertEquals(actions[i], intent.getAction());
            sent.add(intent);
        }
        // The captured intents are replayed into onStartCommand to run each branch. Record starts
        // ServiceRecoder, camera attaches the camera view and home opens MainActivity.
        my.get().onStartCommand(sent.get(0), 0, 1);
        waitForStartedService(ServiceRecoder.class);
        my.get().onStartCommand(sent.get(5), 0, 1);
        idle();
        assertTrue(((View) ReflectionHelpers.getField(my.get(), "viewCamera")).isAttachedToWindow());
        my.get().onStartCommand(sent.get(6), 0, 1);
        waitForStarted(MainActivity.class);
        // The status is set to 150, the value seen while recording. Pause, play and stop then give
        // 152, 150 and 151.
        MyService.statusRecoder = 150;
        my.get().onStartCommand(sent.get(1), 0, 1);
        assertEquals(152, MyService.statusRecoder);
        my.get().onStartCommand(sent.get(2), 0, 1);
        assertEquals(150, MyService.statusRecoder);
        my.get().onStartCommand(sent.get(3), 0, 1);
        assertEquals(151, MyService.statusRecoder);
        // Close stops the service and detaches the widget.
        my.get().onStartCommand(sent.get(7), 0, 1);
        idle();
        assertTrue(shadowOf(my.get()).isStoppedBySelf());
        assertFalse(((View) ReflectionHelpers.getField(my.get(), "viewHomeWidget")).isAttachedToWindow());
    }

    @Test
    public void aShakeStopsTheRecordingOnlyWhileTheShakeSettingIsOn() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added to the shadow manager so the app has a sensor to register its
        // shake listener on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        startMain();
        grantAll();
        startRecording();
        waitFor(() -> RecorderScreen.recording);
        // With the default setting, a shake stops recording and the status returns to 151.
        shake(sensors, accelerometer, 0);
        waitFor(() -> !RecorderScreen.recording);
        assertEquals(151, MyService.statusRecoder);

        FileUntil settings = new FileUntil(app);
        // Shake is turned off before the next recording. The service is already running, so its
        // new start is fed as start id 2.
        settings.writeFileBoolean("setting_can_shake", false);
        main.get().findViewById(R.id.circle).performClick();
        rec.withIntent(waitForStartedService(ServiceRecoder.class)).startCommand(0, 2);
        waitFor(() -> RecorderScreen.recording);
        // Each round starts a second after the previous one, so the rounds never share timestamps.
        shake(sensors, accelerometer, 1_000_000_000L);
        idle();
        assertTrue(RecorderScreen.recording);
        // Turning the setting back on takes effect during the running recording.
        settings.writeFileBoolean("setting_can_shake", true);
        shake(sensors, accelerometer, 2_000_000_000L);
        waitFor(() -> !RecorderScreen.recording);
        // Another recording with the setting on keeps the one listener.
        main.get().findViewById(R.id.circle).performClick();
        rec.withIntent(waitForStartedService(ServiceRecoder.class)).startCommand(0, 3);
        waitFor(() -> RecorderScreen.recording);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void aStartPostedBeforeTheRecorderServiceExistsIsTakenUpWhenItIsCreated() {
        // Posted sticky before the service exists. On create the service takes it up and goes
        // foreground with id 110.
        EventBus.getDefault().postSticky(new TranferStopRecoder(TranferStopRecoder.TYPE_START, false));
        rec = Robolectric.buildService(ServiceRecoder.class).create();
        assertEquals(110, shadowOf(rec.get()).getLastForegroundNotificationId());
    }

    @Test
    public void closeFromTheNotificationBeforeTheWidgetWasShownStopsTheService() {
        startMyService();
        // Close stops the service even though no widget was ever shown.
        my.get().onStartCommand(new Intent(app, MyService.class).setAction(MyService.ACTION_CLOSE), 0, 1);
        assertTrue(shadowOf(my.get()).isStoppedBySelf());
    }

    @Test
    public void thePreviewPlaysAfterTheScreenGoesOffAndOnAndOpensAnUnreadableFile() {
        // setUp's provider gives every source a length, so this file plays, and playing keeps the
        // screen on.
        Dialog kept = previewThroughScreenOffAndOn(new File(FileUntil.getAppFolder(app), "kept.mp4").getPath());
        click(kept.findViewById(R.id.btnControllerPlay));
        assertTrue(kept.findViewById(R.id.videoPreview).getKeepScreenOn());
        kept.dismiss();
        String unreadable = new File(FileUntil.getAppFolder(app), "gone.mp4").getPath();
        // The player shadow throws IOException for this source, yet the dialog must stay open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
        assertTrue(previewThroughScreenOffAndOn(unreadable).isShowing());
    }

    /** Opens the preview as MyService does; its surface then goes and comes back with the dialog open. */
    private static Dialog previewThroughScreenOffAndOn(String path) {
        // The activity finishes itself, but its dialog stays reachable as the latest dialog.
        Robolectric.buildActivity(ActivityViewVideoRecord.class, new Intent().putExtra("PATH_VIDEO", path)).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) dialog.findViewById(R.id.videoPreview)).getFakeSurfaceHolder();
        // Created, destroyed, created: the sequence a surface goes through when the screen turns
        // off and on.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        idle();
        return dialog;
    }

    private static void shake(SensorManager sensors, Sensor accelerometer, long from) {
        // Four readings of 20 m/s² on x, 10 ms apart, starting at the given timestamp in
        // nanoseconds.
        for (int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 0f, 0f}).setTimestamp(from + i * 10_000_000L).build());
        }
    }

    private void startMain() {
        // setup() takes the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void startMyService() {
        my = Robolectric.buildService(MyService.class).create();
        // Idling lets the widget views MyService posts get attached before tests read them.
        idle();
    }

    /** Runtime permissions and the capture consent as MainActivity keeps them; no countdown. */
    private void grantAll() {
        // One consent intent serves both recording and screenshots.
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        Intent consent = consent();
        RecorderScreen.setItenData(consent);
        CaptureScreen.setResultData(consent);
        new FileUntil(app).writeFileString("setting_count_down", "无");
    }

    private void startRecording() {
        startMyService();
        main.get().findViewById(R.id.circle).performClick();
        // The click only queues the service start. The controller is built from that intent and
        // given start id 1.
        rec = Robolectric.buildService(ServiceRecoder.class, waitForStartedService(ServiceRecoder.class)).create().startCommand(0, 1);
    }

    static Intent consent() {
        // MAX_VALUE allowed starts, so this consent is never refused in a test.
        return consent(Integer.MAX_VALUE);
    }

    /**
     * A consent result as the system's dialog returns it, holding a host-side projection that
     * starts at most the given number of times, as the system refuses a used consent.
     */
    static Intent consent(int starts) {
        // An array so the lambda can decrement the shared count.
        int[] left = {starts};
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Only start calls are counted. Once they are used up, start throws
                    // SecurityException; consent(0) throws on the first start.
                    if (method.getName().equals("start") && left[0]-- <= 0) {
                        throw new SecurityException("consent already used");
                    }
                    Class<?> type = method.getReturnType();
                    // asBinder returns the token. Other methods return true, 0 or null, chosen by
                    // return type.
                    return method.getName().equals("asBinder") ? token : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // With the interface attached, queryLocalInterface on the token returns the proxy
        // in-process, so code that unwraps the binder gets this projection.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The key under which the projection binder is read from the consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private boolean shown(int id) {
        return main.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /**
     * Reads the notification posted under the foreground id, so updates made after start are seen.
     */
    private View notificationButton(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(MyService.ID_FOREGROUND_NOTIFI);
        return notification.contentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    private void tap(View view) {
        WindowManager.LayoutParams params = ReflectionHelpers.getField(my.get(), "paramsHome");
        // Down and up at the widget's own window position: no movement, so the widget treats it as
        // a tap.
        touch(view, MotionEvent.ACTION_DOWN, params.x, params.y);
        touch(view, MotionEvent.ACTION_UP, params.x, params.y);
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private Intent waitForStarted(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Started activities of other classes are consumed here and lost to later waits.
            while (next != null && !activity.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    private Intent waitForStartedService(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            while (next != null && !service.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedService();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Runs posted work, letting the app's own threads (countdown, timer) go on, until done. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 100 rounds, each a 10 ms looper idle plus a 50 ms park: about six seconds before
        // "timed out".
        for (int i = 0; i < 100; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(50_000_000L);
        }
        throw new AssertionError("timed out");
    }

    private static void idle() {
        // Advances the paused main looper clock by 10 ms and runs tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }
}
