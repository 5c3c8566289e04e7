/*
 * Drives the app's screenshot flow end to end under Robolectric with native graphics. setUp lets a
 * fake projection consent be accepted without a registered callback. The helpers start MyService
 * with its widget and then press the widget's capture button, in that order. Each test then checks
 * the PNG written to the app folder, the popup notification, ActivityFinishCapture or
 * MainActivity's images tab. Started services and activities are kept in lists so tearDown can
 * destroy them. tearDown also clears the sticky event, the consent data and MyService's static
 * capture path, so no test sees another's capture.
 */
package com.dordario.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.capture.CaptureScreen;
import com.dordario.screenrecorder.model.tranfer.TranferShowWidget;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.service.ServiceHandlingCapture;
import com.dordario.screenrecorder.view.ItemImage;
import com.dordario.screenrecorder.view.activity.ActivityFinishCapture;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.activity.ViewImageActivity;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screenshots and the images tab, run through MyService, the popup, the
 * finished-capture screen and MainActivity's images tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    /**
     * A platform compat-change id, switched off in setUp and cleared again in tearDown.
     */
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;
    private Application app;
    private File folder;
    /**
     * Every controller built by a helper or test is added here so tearDown can destroy it.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = FileUntil.getAppFolder(app);
        // The app targets API 29, where a projection needs no registered callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(MEDIA_PROJECTION_REQUIRES_CALLBACK)));
    }

    @After
    public void tearDown() {
        // Activities go through pause, stop and destroy before the services are destroyed.
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // Without this, the sticky TranferShowWidget event would still be held when the next test
        // starts its service.
        EventBus.getDefault().removeAllStickyEvents();
        Compatibility.clearOverrides();
        // Static state on CaptureScreen and MyService would otherwise carry the last consent and
        // capture path into the next test.
        CaptureScreen.setResultData(null);
        MyService.mFileCapture = "";
    }

    private void idle() {
        // Runs every main-looper task due within the next 500 ms, including delayed posts; tests
        // call it after each action so that the action's follow-up work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A consent result whose projection token answers like the system's. */
    private static Intent projectionConsent() {
        // The binder hands out a proxy through queryLocalInterface, so converting it to
        // IMediaProjection yields the proxy. The proxy answers asBinder with this binder (the
        // lambda's this), any boolean method with true, any int method with 0 and anything else
        // with null.
        Binder token = new Binder() {
            final Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                            method.getName().equals("asBinder") ? this
                                    : method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? (Object) 0 : null);

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) projection;
            }
        };
        // Stored under the platform's projection extra key, so the intent can stand in for a
        // consent result.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    private void startMyServiceWithWidget() {
        // The consent is set before the service is built, so it is already in place when the
        // service starts.
        CaptureScreen.setResultData(projectionConsent());
        services.add(Robolectric.buildService(MyService.class).create());
        // The widget is shown through a sticky event, which stays posted until tearDown removes
        // it; the idle then lets the service put the widget up.
        EventBus.getDefault().postSticky(new TranferShowWidget(true));
        idle();
    }

    /** Opens the widget's menu and presses its screenshot button. */
    private void captureFromWidget() {
        // Private fields are read by name, so renaming viewHomeWidget, paramsHome or
        // viewMenuFourRight in MyService breaks this helper.
        MyService service = (MyService) services.get(0).get();
        View home = ReflectionHelpers.getField(service, "viewHomeWidget");
        WindowManager.LayoutParams params = ReflectionHelpers.getField(service, "paramsHome");
        long now = SystemClock.uptimeMillis();
        View touch = home.findViewById(R.id.layoutWidget);
        // A down and an up at the widget's own position, with the same time, act as a tap that
        // opens the menu after the idle.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, params.x, params.y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, params.x, params.y, 0));
        idle();
        View menu = ReflectionHelpers.getField(service, "viewMenuFourRight");
        menu.findViewById(R.id.btnCapture).performClick();
        // The widget is hidden as soon as capture is pressed and visible again once the looper has
        // run, so it is out of the way while the screen is captured.
        assertEquals(View.GONE, home.getVisibility());
        idle();
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    private File[] screenshots() {
        // Only .png names are counted, so other files in the folder don't change the counts the
        // tests assert.
        return folder.listFiles((dir, name) -> name.endsWith(".png"));
    }

    private Notification popup() {
        // The popup is looked up by notification id 10; null means none is currently posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }

    private void runServiceHandlingCapture(Intent intent) {
        // The service is built with the intent the app started, created, and given one start
        // command with flags 0 and start id 1.
        services.add(Robolectric.buildService(ServiceHandlingCapture.class, intent).create().startCommand(0, 1));
        idle();
    }

    private File screenshot(String name, long time) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 image; the viewer test checks the width of 40 after decoding.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time drives the order of the images tab, so each test sets it
        // explicitly rather than relying on write order.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private GridView openImagesTab() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(main);
        // Clicking rb_edit switches MainActivity to the images tab before the grid is looked up.
        main.get().findViewById(R.id.rb_edit).performClick();
        idle();
        GridView grid = main.get().findViewById(R.id.gvImage);
        waitThumbnails(grid);
        return grid;
    }

    private void waitThumbnails(GridView grid) throws InterruptedException {
        for (int i = 0; i < grid.getCount(); i++) {
            // Thumbnails load off the main thread, so each item is polled up to 200 times, with a
            // 10 ms sleep and a looper idle each time. The assert below fails if the bitmap never
            // arrives.
            for (int t = 0; t < 200 && ((ItemImage) grid.getItemAtPosition(i)).getBitmapValue() == null; t++) {
                Thread.sleep(10);
                idle();
            }
            assertNotNull(((ItemImage) grid.getItemAtPosition(i)).getBitmapValue());
        }
        idle();
    }

    /** Touches the grid where the cell of that position shows, as a finger does; a long press holds it. */
    private void touch(GridView grid, int position, boolean hold) {
        // Grid children cover only the visible cells, so the position is made relative to the
        // first visible one.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        int x = cell.getLeft() + cell.getWidth() / 2, y = cell.getTop() + cell.getHeight() / 2;
        // Checks that the cell's center really maps to this position before touching, so a layout
        // change fails here rather than hitting the wrong cell.
        assertEquals(position, grid.pointToPosition(x, y));
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms passes the platform long-press timeout, while 50 ms stays a plain
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, then closes the stream the caller opened.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Registers a package with the package manager before the share test presses the share sheet's
     * wechat option, so that option has an installed target.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void widgetScreenshotWritesScreenSizedPngAndPostsPopup() throws IOException {
        startMyServiceWithWidget();
        captureFromWidget();

        File[] shots = screenshots();
        // Exactly one PNG must be written for one press.
        assertEquals(1, shots.length);
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(shots[0].toPath()));
        // 0x89504E47 is the first four bytes of the PNG signature. The big-endian ints at bytes 16
        // and 20 are the IHDR width and height, which must match the screen.
        assertEquals(0x89504E47, png.getInt(0));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, png.getInt(16));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, png.getInt(20));
        assertEquals(shots[0].getPath(), MyService.mFileCapture);
        assertEquals("截屏成功!", ShadowToast.getTextOfLatestToast());
        Notification popup = popup();
        assertEquals(R.layout.notifi_show_popup, popup.contentView.getLayoutId());
        // The success_capture channel must exist with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("success_capture").getImportance());
        // Unless popups are turned off, a successful capture also starts ActivityFinishCapture.
        assertEquals(ActivityFinishCapture.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPopupSettingOnlySavesTheScreenshot() {
        // The setting is written before the service starts, so the capture sees it on the first
        // press.
        new FileUntil(app).writeFileBoolean("setting_no_popup_when_capture", true);
        startMyServiceWithWidget();
        captureFromWidget();

        assertEquals(1, screenshots().length);
        assertNull(popup());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedCaptureShowsFailureToast() throws IOException {
        // The folder is replaced by a plain file of the same name, so writing the screenshot fails
        // and the failure path runs.
        Files.delete(folder.toPath());
        assertTrue(folder.createNewFile());
        startMyServiceWithWidget();
        captureFromWidget();

        assertEquals("截屏失败!", ShadowToast.getTextOfLatestToast());
        assertNull(popup());
    }

    @Test
    public void popupOpensSharesAndDeletesThroughServiceHandlingCapture() {
        startMyServiceWithWidget();
        captureFromWidget();
        File shot = screenshots()[0];
        // The notification's RemoteViews are inflated into real views so their buttons can be
        // clicked. Started activities are then cleared so the next one read is the one this click
        // started.
        View popup = popup().contentView.apply(app, new FrameLayout(app));
        shadowOf(app).clearNextStartedActivities();

        popup.findViewById(R.id.btn_check_success_capture).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("view_image", open.getAction());
        ActivityController<ViewImageActivity> viewer = Robolectric.buildActivity(ViewImageActivity.class, open).setup();
        activities.add(viewer);
        ImageView image = viewer.get().findViewById(R.id.imgViewImage);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        popup.findViewById(R.id.btn_share_capture).performClick();
        // The share and delete buttons start ServiceHandlingCapture; the test builds that service
        // itself from the started intent.
        runServiceHandlingCapture(shadowOf(app).getNextStartedService());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The share sheet comes from a service, so it must use the application-overlay window
        // type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, sheet.getWindow().getAttributes().type);

        popup.findViewById(R.id.btn_delete_capture).performClick();
        runServiceHandlingCapture(shadowOf(app).getNextStartedService());
        assertFalse(shot.exists());
        assertEquals("已删除 1 个文件", ShadowToast.getTextOfLatestToast());
        // Deleting the capture also removes the popup notification.
        assertNull(popup());
    }

    @Test
    public void finishCaptureScreenSharesAndDeletesTheCapture() throws IOException {
        startMyServiceWithWidget();
        captureFromWidget();
        File shot = screenshots()[0];
        ActivityController<ActivityFinishCapture> finish =
                Robolectric.buildActivity(ActivityFinishCapture.class, shadowOf(app).getNextStartedActivity()).setup();
        activities.add(finish);
        ActivityFinishCapture activity = finish.get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imgFinishCapture)).getDrawable());

        // The package must be installed before the share sheet is opened.
        installWeChat();
        activity.findViewById(R.id.btnShareCapture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // The started activity is a chooser, so the real send intent is read from its
        // EXTRA_INTENT, and its stream URI is checked byte for byte against the file.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), readAll(app.getContentResolver().openInputStream(stream)));

        activity.findViewById(R.id.btnDeleteCapture).performClick();
        assertFalse(shot.exists());
        // Deleting the capture also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagesTabShowsScreenshotsNewestFirst() throws Exception {
        // Modified at 1,000,000 and 2,000,000 ms, so the second file must come first.
        screenshot("Screenshot_old.png", 1_000_000L);
        File newer = screenshot("Screenshot_new.png", 2_000_000L);
        GridView grid = openImagesTab();

        // Both cells must be laid out, and the empty label stays hidden.
        assertEquals(2, grid.getChildCount());
        assertEquals(newer.getPath(), ((ItemImage) grid.getItemAtPosition(0)).getPathImage());
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.tvEmptyImage).getVisibility());
    }

    @Test
    public void imagesTabWithoutScreenshotsShowsEmptyLabel() throws Exception {
        GridView grid = openImagesTab();

        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.tvEmptyImage).getVisibility());
    }

    @Test
    public void tapOpensViewImageActivityWithThatScreenshot() throws Exception {
        File shot = screenshot("Screenshot_a.png", 1_000_000L);
        GridView grid = openImagesTab();

        // A short tap opens the viewer with the file's path as its data URI; the decoded width of
        // 40 shows it loaded that file.
        touch(grid, 0, false);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(shot.getPath(), open.getData().getPath());
        ActivityController<ViewImageActivity> viewer = Robolectric.buildActivity(ViewImageActivity.class, open).setup();
        activities.add(viewer);
        ImageView image = viewer.get().findViewById(R.id.imgViewImage);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tapWhileSelectingTogglesSelectionInsteadOfOpening() throws Exception {
        screenshot("Screenshot_a.png", 1_000_000L);
        screenshot("Screenshot_b.png", 2_000_000L);
        GridView grid = openImagesTab();

        // A long press on cell 0 starts selection; the tap on cell 1 then selects it instead of
        // starting an activity.
        touch(grid, 0, true);
        touch(grid, 1, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imgChooseItemImage).getVisibility());
        // Tapping both cells again clears the selection, which hides the check mark and the
        // selection bar.
        touch(grid, 0, false);
        touch(grid, 1, false);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imgChooseItemImage).getVisibility());
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.layoutChooseImage).getVisibility());
    }

    @Test
    public void selectedScreenshotIsExportedToPicturesThenDeleted() throws Exception {
        File shot = screenshot("Screenshot_a.png", 1_000_000L);
        File older = screenshot("Screenshot_b.png", 500_000L);
        GridView grid = openImagesTab();
        View root = (View) grid.getParent();
        // Installed after the tab is open, so only the export below inserts rows into it.
        MediaStoreProvider media = MediaStoreProvider.install();

        // Cell 0 is shot, the newer of the two files, at 1,000,000 ms against 500,000.
        touch(grid, 0, true);
        root.findViewById(R.id.btnShareImage).performClick();
        Uri copy = media.names.keySet().iterator().next();
        // The exported row must sit under the images collection, and its bytes must match the
        // source file.
        assertTrue(copy.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), readAll(app.getContentResolver().openInputStream(copy)));
        assertEquals("文件已成功导出到:sdcard/Pictures", ShadowToast.getTextOfLatestToast());

        waitThumbnails(grid);
        touch(grid, 0, true);
        root.findViewById(R.id.btnDeleteImage).performClick();
        // After the delete, the grid must show only the older file, in one cell.
        waitThumbnails(grid);
        assertFalse(shot.exists());
        assertEquals("已删除 1 个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getChildCount());

        // a screenshot gone from storage since it was listed fails to export and leaves no row
        touch(grid, 0, true);
        assertTrue(older.delete());
        root.findViewById(R.id.btnShareImage).performClick();
        // The count is still the single row from the first export.
        assertEquals(1, media.names.size());
    }

    @Test
    public void savingFromFinishCaptureReloadsTheImagesTab() throws Exception {
        // The tab is opened before the capture, so the test checks that an already open tab picks
        // up the saved file.
        GridView grid = openImagesTab();
        startMyServiceWithWidget();
        captureFromWidget();
        Intent finish = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so they are skipped until ActivityFinishCapture
        // comes up.
        while (!finish.getComponent().getClassName().equals(ActivityFinishCapture.class.getName())) {
            finish = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<ActivityFinishCapture> controller = Robolectric.buildActivity(ActivityFinishCapture.class, finish).setup();
        activities.add(controller);

        controller.get().findViewById(R.id.btnSaveCapture).performClick();
        // The grid must reload with the one saved capture, and the finish screen closes itself.
        waitThumbnails(grid);
        assertEquals(1, grid.getChildCount());
        assertTrue(controller.get().isFinishing());
    }
}
