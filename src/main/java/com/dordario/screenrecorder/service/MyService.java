package com.dordario.screenrecorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.base.base_interface.SaveImageSuccess;
import com.dordario.screenrecorder.model.MergeVideo;
import com.dordario.screenrecorder.model.capture.CaptureScreen;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.model.recoder.Shake;
import com.dordario.screenrecorder.model.tranfer.TranferAction;
import com.dordario.screenrecorder.model.tranfer.TranferCloseApp;
import com.dordario.screenrecorder.model.tranfer.TranferCloseViewCamera;
import com.dordario.screenrecorder.model.tranfer.TranferErrorCamera;
import com.dordario.screenrecorder.model.tranfer.TranferErrorRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferPauseRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferRecordTime;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.model.tranfer.TranferRemovePopupNotifi;
import com.dordario.screenrecorder.model.tranfer.TranferShowDialogPermisstion;
import com.dordario.screenrecorder.model.tranfer.TranferShowWidget;
import com.dordario.screenrecorder.model.tranfer.TranferSizeViewClose;
import com.dordario.screenrecorder.model.tranfer.TranferStartRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStatusRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStopForeground;
import com.dordario.screenrecorder.model.tranfer.TranferStopRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferSuccessMergeVideo;
import com.dordario.screenrecorder.view.activity.ActivityFinishCapture;
import com.dordario.screenrecorder.view.activity.ActivityViewVideoRecord;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.activity.ViewImageActivity;
import com.dordario.screenrecorder.view.windows_widget.ViewCamera;
import com.dordario.screenrecorder.view.windows_widget.ViewCloseWd;
import com.dordario.screenrecorder.view.windows_widget.ViewCountTime;
import com.dordario.screenrecorder.view.windows_widget.ViewFrame;
import com.dordario.screenrecorder.view.windows_widget.ViewHomeWidget;
import com.dordario.screenrecorder.view.windows_widget.ViewMenuFourBotton;
import com.dordario.screenrecorder.view.windows_widget.ViewMenuFourLeft;
import com.dordario.screenrecorder.view.windows_widget.ViewMenuFourRight;
import com.dordario.screenrecorder.view.windows_widget.ViewMenuFourTop;
import com.jallerel.mysdk.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyService extends Service {

    private static final String TAG = "MyService";

    /**
     * True once showWindowWidget has built the overlays, and false again after onDestroy or a drop
     * on the close target. checkShowWidget reads it so the overlays are built only once. It is
     * static, so the value outlives a single service instance.
     */
    private static boolean createWidgeted;

    /**
     * Notification id of the screenshot popup. removePopupNotifi cancels by this id. It differs
     * from ID_FOREGROUND_NOTIFI, so the popup and the control notification can be shown together.
     */
    private static int ID_POPUP_NOTIFI = 10;
    public static int ID_FOREGROUND_NOTIFI = 1;
    /**
     * Channel id of the control notification. startForegroundService creates the channel and
     * builds the notification on it.
     */
    public static String STR_ID_NOTIFI = "Notification";
    /**
     * Path of the last successful screenshot, set in the capture callback. The menu's ACTION_CLOSE
     * deletes this file and ACTION_SHARE shares it. It stays empty until the first capture
     * succeeds.
     */
    public static String mFileCapture = "";

    /**
     * Static, so at most one elapsed-time thread runs across service instances; runThreadCountTime
     * checks isAlive before it starts another.
     */
    private static Thread countTimeThread;

    /**
     * The always-present floating button. Its paramsHome x and y are window coordinates from the
     * top-left corner. Drag handling, the snap thread and the menu placement in
     * checkShowMenuWidget all write them.
     */
    private ViewHomeWidget viewHomeWidget;
    private WindowManager.LayoutParams paramsHome;

    private ViewMenuFourLeft viewMenuFourLeft;
    private ViewMenuFourTop viewMenuFourTop;
    private ViewMenuFourRight viewMenuFourRight;
    private ViewMenuFourBotton viewMenuFourBotton;
    /**
     * One set of params shared by all four menus. Only one menu is attached at a time, and
     * typeAddView records which one.
     */
    private WindowManager.LayoutParams paramsMenu;

    private ViewCloseWd viewCloseWd;
    private WindowManager.LayoutParams paramsClose;

    private ViewCamera viewCamera;
    private WindowManager.LayoutParams paramViewCamera;

    private ViewFrame viewFrame;
    private WindowManager.LayoutParams paramsFrame;

    /**
     * Full-screen countdown window shown before recording. It reuses paramsFrame, so it covers the
     * screen like the frame.
     */
    private ViewCountTime viewCountTime;

    /**
     * Time in milliseconds of the last interaction that should keep the widget expanded. Zero
     * switches off the auto-collapse in runThreadCheckTimeShow. For example, a release at time T
     * collapses the widget at about T+4000 ms, checked in 100 ms polls.
     */
    private long timeOnTouch = 0;

    public final static int TIME_SHOW_WIDGET = 4000;

    private WindowManager windowManager;

    /**
     * Holds one of the TYPE_SHOW_ constants. It starts at -3, which matches none of them, until
     * showWindowWidget sets TYPE_SHOW_WIDGET_SHOW. The polling thread acts only on MENU and SHOW,
     * so other values never start a collapse.
     */
    private int typeShowWidget = -3;

    /**
     * The ADD_VIEW_MENU_FOUR_ code of the attached menu, or 0 when none is attached.
     * removeViewMenu removes the menu named here and then resets it to 0.
     */
    private int typeAddView = 0;

    public static final int TYPE_SHOW_WIDGET_HIDE = -1;
    public static final int TYPE_SHOW_WIDGET_SHOW = 0;
    public static final int TYPE_SHOW_WIDGET_MENU = 1;
    public static final int TYPE_SHOW_COUNT_TIME = 2;
    public static final int TYPE_SHOW_RECODER_MENU = -2;

    /**
     * Set on every touch release to ask the polling thread for an edge snap. That thread clears it
     * after it calls moveParams.
     */
    private boolean isMoved = false;

    public static int WIDTH_SCREEN, HEIGTH_SCREEN;
    /**
     * True from ACTION_DOWN until release. The snap thread checks it on every step and quits, so a
     * new press stops a snap that is still running.
     */
    private boolean isStopMove = false;

    /**
     * paramsHome position captured at ACTION_DOWN. Movement of 2 px or less against it means a
     * tap; more means a drag, which also closes an open menu.
     */
    private int[] locationLastParamsHome = {0, 0};

    /**
     * Set by clearnAllViewWM while the overlays are detached, so the polling thread idles instead
     * of touching them. setTouchWindowmanager clears it again.
     */
    private boolean stopThreadShow = false;

    /**
     * True from startNotCountDown until a stop or pause status arrives. On stop it decides whether
     * the current RecorderScreen.filePath is appended to lstFilePath and merged.
     */
    private boolean isRecoder = false;

    /**
     * Bounds for the camera window when it is resized; getSizeScreen sets all four from the screen
     * size.
     */
    private int sizeViewCameraMinW = 0;
    private int sizeViewCameraMaxW = 0;
    private int sizeViewCameraMinH = 0;
    private int sizeViewCameraMaxH = 0;

    /**
     * Pixel size of the close target, delivered by a TranferSizeViewClose event. Until that event
     * arrives it is 0 and the drop hit area is a single point.
     */
    private int sizeViewClose = 0;
    /**
     * Width of the button face, read after layout in showWindowWidget. It is used to centre the
     * button on the close target.
     */
    private int sizeViewHome = 0;
    /**
     * True while the dragged button is over the close target. On release it chooses closing over a
     * normal drop, and it is reset after every release.
     */
    private boolean isClearn = false;

    /**
     * Application context, set in onCreate and again in showWindowWidget. It is used for views,
     * intents and notifications.
     */
    Context context;
    /**
     * The single long-lived polling thread from runThreadCheckTimeShow; onDestroy interrupts it.
     */
    private Thread checkTimeThread;
    /**
     * The edge-snap animation thread; moveParams lets only one run at a time.
     */
    private Thread moveThread;
    /**
     * Edge targets returned by checkLocationParam and consumed by moveParams.
     */
    public final static int MOVE_TO_BOTTON = 101;
    public final static int MOVE_TO_LEFT = 102;
    public final static int MOVE_TO_RIGHT = 103;
    public final static int MOVE_TO_TOP = 100;
    /**
     * Values for typeAddView naming the attached menu.
     */
    public final static int ADD_VIEW_MENU_FOUR_LEFT = 200;
    public final static int ADD_VIEW_MENU_FOUR_TOP = 201;
    public final static int ADD_VIEW_MENU_FOUR_RIGHT = 202;
    public final static int ADD_VIEW_MENU_FOUR_BOTTON = 203;


    /**
     * Status bar height in pixels. Raw touch y values include it and window y values do not, so
     * drag math subtracts it.
     */
    private static int statusBarHeight;

    /**
     * Paths of recorded segments that are merged when recording stops. checkMergeVideo clears it
     * after each recording merge result.
     */
    private ArrayList<String> lstFilePath = new ArrayList<>();

    /**
     * Guards against starting a second snap while one is being launched. It is set before
     * moveParams and reset as soon as the new move thread begins running.
     */
    private boolean isStartMovedThread = false;

    /**
     * Created on the first capture with that call's callback and reused by later captures.
     */
    private CaptureScreen mCaptureScreen = null;

    /**
     * Registered once, at the first recording with shake on; unregistered on destroy.
     */
    private Shake shake;

    /**
     * RemoteViews of the control notification. startForegroundService rebuilds it, and
     * updateNotification edits it and re-posts builder, which still holds a reference to it.
     */
    RemoteViews smallViewNotifi;

    /**
     * Notification button actions. Each is sent back to this service as an intent and dispatched
     * in onStartCommand.
     */
    public final static String ACTION_CLOSE = "action_close";
    public final static String ACTION_PAUSE = "action_pause";
    public final static String ACTION_PLAY = "action_play";
    public final static String ACTION_STOP = "action_stop";
    public final static String ACTION_CAPTURE = "action_capture";
    public final static String ACTION_RECODER = "action_recoder";
    public final static String ACTION_HOME = "action_home";
    public final static String ACTION_EYE_VIEW = "action_eye_view";

    /**
     * True while viewFrame is attached. removeViewMenu removes the frame only when this is set,
     * and clearnAllViewWM clears it.
     */
    private boolean bIsShowViewFrame = false;
    FileUntil fileUntil;

    /**
     * Set when a stop starts a merge. checkMergeVideo reads it to show only a toast instead of the
     * preview, then resets it.
     */
    private boolean bIsMergePause = false;

    /**
     * Builder of the control notification, kept so updateNotification can rebuild with the edited
     * RemoteViews.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates it;
     * field initialisers of a service run on the main thread. Each message opens
     * ActivityFinishCapture as a new task, after a successful capture.
     */
    private Handler handlerShowImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(context, ActivityFinishCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    // 150 = recording, 151 = stopped, 152 = paused
    public static int statusRecoder = TranferStopRecoder.TYPE_STOP;

    /**
     * Returns null: the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * init runs before EventBus registration because registering delivers sticky events
     * (checkShowWidget, checkChangeStatusRecoder) at once, and those handlers need fileUntil and
     * the notification fields that init sets.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        init();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        // Overlays are detached and the polling thread interrupted before EventBus unregistration,
        // so no handler can re-add views during teardown.
        super.onDestroy();
        createWidgeted = false;
        Log.e("svcdebug", "onDestroy=>");
        clearnAllViewWM();
        if (checkTimeThread != null) checkTimeThread.interrupt();
        // The shake listener exists only if a recording started with shake on.
        if (shake != null) ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shake);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null intent, as on a system restart of a sticky service, or a null action is passed to the
     * default handling without any action being taken.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("svcdebug", "onStart");
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String stringAction = intent.getAction();


        if (stringAction == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (stringAction) {
            case ACTION_CLOSE:
                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade, so the screen is
                // visible again after a notification button press.
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // A running recording is stopped first, so its stop status and notification reset
                // happen before the overlays and the foreground state go away.
                if (RecorderScreen.recording) {
                    stopRecoder();
                }
                clearnAllViewWM();
                EventBus.getDefault().post(new TranferStopForeground(true));
                stopForeground(true);
                stopSelf();
                onDestroy();
                break;
            case ACTION_STOP:
                // Stopping only from START or PAUSE keeps a second press from posting another stop
                // event while nothing is recording.
                if (MyService.statusRecoder == TranferStopRecoder.TYPE_START ||
                        MyService.statusRecoder == TranferStopRecoder.TYPE_PAUSE) {
                    stopRecoder();
                }
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case ACTION_PAUSE:
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                pauseRecoder();
                break;
            case ACTION_PLAY:
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                resumeRecoder();
                break;
            case ACTION_CAPTURE:
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // The capture waits 650 ms on a worker thread, so the shade collapse sent above
                // can finish before the screen is grabbed. It then runs captureScreen on the main
                // looper, because that method changes overlay views.
                new Thread(() -> {
                    try {
                        Thread.sleep(650);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(this::captureScreen);
                }).start();
                break;
            case ACTION_RECODER:
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // false asks ServiceRecoder for a new recording rather than a resume.
                startRecoder(false);
                break;
            case ACTION_HOME:
                Log.d(TAG, "ACTION_HOME");
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentMain);
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case ACTION_EYE_VIEW:
                // Toggles the camera window: creates and attaches it when absent, or closes the
                // camera and detaches it. setTouchWindowmanager then runs so a new camera view
                // gets its drag and resize listener.
                if (viewCamera == null) {
                    viewCamera = new ViewCamera(context);
                    windowManager.addView(viewCamera, paramViewCamera);
                } else {
                    viewCamera.closeCamera();
                    windowManager.removeView(viewCamera);
                    viewCamera = null;
                }
                setTouchWindowmanager();
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the status bar height first and enters the foreground at once with the idle control
     * notification.
     */
    private void init() {
        statusBarHeight = getStatusBarHeight();
        startForegroundService();
        fileUntil = new FileUntil(context);
    }

    /**
     * Refreshes the screen size and derives the camera resize bounds. Example: 1080x2340 gives max
     * 930x2190 and min 232x547 after integer division.
     */
    private void getSizeScreen() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        WIDTH_SCREEN = size.x;
        HEIGTH_SCREEN = size.y;
        sizeViewCameraMaxW = WIDTH_SCREEN - 150;
        sizeViewCameraMaxH = HEIGTH_SCREEN - 150;
        sizeViewCameraMinW = sizeViewCameraMaxW / 4;
        sizeViewCameraMinH = sizeViewCameraMaxH / 4;
    }

    //show widget
    private void showWindowWidget() {
        // windowManager is first obtained here, so every overlay operation depends on this method
        // having run.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        context = getApplicationContext();
        createWidgeted = true;

        viewHomeWidget = new ViewHomeWidget(context);
        viewMenuFourBotton = new ViewMenuFourBotton(context);
        viewMenuFourRight = new ViewMenuFourRight(context);
        viewMenuFourTop = new ViewMenuFourTop(context);
        viewMenuFourLeft = new ViewMenuFourLeft(context);
        viewCountTime = new ViewCountTime(context);

        viewFrame = new ViewFrame(context);
        viewFrame.setWeightSum(1f);
        getSizeScreen();

        // Starts with only the full button face, not the hidden look or the timer.
        viewHomeWidget.viewHide.setVisibility(View.GONE);
        viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
        //init params
        paramsHome = getBaseParams();//new base params
        paramsClose = getBaseParams();
        paramsMenu = getBaseParams();
        paramsFrame = getBaseParams();
        paramViewCamera = getBaseParams();
        //new window
        viewCloseWd = new ViewCloseWd(context);
        paramsFrame.flags = paramsFrame.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        paramsFrame.width = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFrame.height = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFrame.x = 0;
        paramsFrame.y = 0;
        paramViewCamera.flags = paramViewCamera.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        paramViewCamera.x = 10;
        paramViewCamera.y = 10;
        // The menu position starts off-screen until checkShowMenuWidget computes a real one.
        paramsMenu.x = -100;
        paramsMenu.y = -100;
        // Measuring with UNSPECIFIED gives the natural size before the view is attached, when
        // getWidth would still be 0.
        viewHomeWidget.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = viewHomeWidget.getMeasuredHeight();
        //set location of home window
        paramsHome.x = WIDTH_SCREEN - measuredHeight;
        paramsHome.y = (HEIGTH_SCREEN - statusBarHeight - measuredHeight) / 2;
        viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
        Log.d(TAG, "paramsHome:x:" + paramsHome.x + ", y:" + paramsHome.y);

        // The close target is added before the button, so the button window is stacked above it
        // and stays visible when dropped onto it. Failures are logged and the method continues.
        try {
            windowManager.addView(viewCloseWd, paramsClose);
            windowManager.addView(viewHomeWidget, paramsHome);
            viewCloseWd.setVisibility(View.GONE);
            windowManager.updateViewLayout(viewHomeWidget, paramsHome);
        } catch (Exception e) {
            Log.e(TAG, "showWindowWidget:" + e.getLocalizedMessage());
        }

        // From API 23 the button is shown only if overlay permission is granted and the float
        // setting is on; otherwise it is attached but invisible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "isfloatOpen = " + fileUntil.getFloatOpen());
            if (Settings.canDrawOverlays(context) && fileUntil.getFloatOpen()) {
                viewHomeWidget.setVisibility(View.VISIBLE);
            } else {
                viewHomeWidget.setVisibility(View.INVISIBLE);
            }
        }
        // The face width is known only after a layout pass, so it is read in a posted runnable.
        viewHomeWidget.viewShow.post(new Runnable() {
            @Override
            public void run() {
                sizeViewHome = viewHomeWidget.viewShow.getWidth();
            }
        });
        // Enters the expanded state, starts the polling thread and sets timeOnTouch, so the widget
        // collapses about 4 s later if left alone.
        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
        runThreadCheckTimeShow();
        setTouchWindowmanager();
        timeOnTouch = System.currentTimeMillis();
    }

    /**
     * Builds params for overlay windows. From API 26 TYPE_APPLICATION_OVERLAY is the allowed
     * overlay type; older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps keys going to the app
     * underneath. TOP|LEFT gravity makes x and y offsets from the top-left corner, which all the
     * position math assumes.
     */
    private WindowManager.LayoutParams getBaseParams() {

        WindowManager.LayoutParams params;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,

                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                    PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Looks up the system status_bar_height dimension and returns 0 when the resource is missing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Installs all touch listeners again on each call, replacing earlier ones, and clears
     * stopThreadShow so the polling thread resumes. It needs the views created by
     * showWindowWidget; without overlay permission it does nothing.
     */
    private void setTouchWindowmanager() {
        if (!Util.canDrawOverlay()) {
            return;
        }
        stopThreadShow = false;
        //touch home widget
        viewHomeWidget.findViewById(R.id.layoutWidget).setOnTouchListener(new View.OnTouchListener() {
            private float xTouch, yTouch; //touch event position on screen
            private float xLayout, yLayout; //layout position
            int[] locationOnScreen = new int[2]; //location buffer

            int xOffset = 0;
            int yOffset = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.layoutWidget) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Screen size is read again on every press, so a rotation since the
                            // last gesture is taken into account.
                            getSizeScreen();
                            isStopMove = true;
                            // A press expands the widget to the full face and stops the collapse
                            // timer, unless the timer look is shown while recording.
                            if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                timeOnTouch = 0;
                            }
                            viewHomeWidget.findViewById(R.id.layoutWidget).getLocationOnScreen(locationOnScreen);
                            xLayout = locationOnScreen[0];
                            yLayout = locationOnScreen[1];
                            xTouch = event.getRawX();
                            yTouch = event.getRawY();
                            // Distance from the button's corner to the finger, kept for the whole
                            // drag so the button does not jump. Example: corner at (960,1070) and
                            // finger at (1000,1100) give offsets 40 and 30.
                            xOffset = (int) Math.abs(xLayout - xTouch);
                            yOffset = (int) Math.abs(yLayout - yTouch);
                            locationLastParamsHome[0] = paramsHome.x;
                            locationLastParamsHome[1] = paramsHome.y;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The close target appears as soon as a drag begins and is hidden
                            // again on a normal release.
                            viewCloseWd.setVisibility(View.VISIBLE);
                            int width = viewHomeWidget.getWidth();
                            int height = viewHomeWidget.getHeight();
                            int xCurrent = (int) event.getRawX();
                            int yCurrent = (int) event.getRawY();
                            // Hit test against the close target square. Raw y includes the status
                            // bar and the target's window y does not, hence the added
                            // statusBarHeight.
                            if (xCurrent >= paramsClose.x && xCurrent <= (paramsClose.x + sizeViewClose)
                                    && yCurrent >= (paramsClose.y + statusBarHeight) && yCurrent <= (paramsClose.y + sizeViewClose + statusBarHeight)) {
                                // Snaps the button's centre onto the target's centre to show the
                                // drop will close the widget.
                                paramsHome.x = paramsClose.x + sizeViewClose / 2 - sizeViewHome / 2;
                                paramsHome.y = paramsClose.y + sizeViewClose / 2 - sizeViewHome / 2;
                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                isClearn = true;
                            } else {
                                isClearn = false;
                                // Moving more than 2 px from the press position turns a tap into a
                                // drag and closes any open menu.
                                if ((Math.abs(paramsHome.y - locationLastParamsHome[1]) > 2
                                        || Math.abs(paramsHome.x - locationLastParamsHome[0]) > 2)) {
                                    if (typeShowWidget == TYPE_SHOW_WIDGET_MENU) {
                                        removeViewMenu();
                                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                    }
                                }
                                // Moves only if the whole button stays on screen below the status
                                // bar; otherwise the event is refused. Example: offset 40 and
                                // finger x 30 give 30-40 < 0, so no move.
                                if (xCurrent - xOffset > 0 && xCurrent + width - xOffset < WIDTH_SCREEN
                                        && yCurrent - yOffset > statusBarHeight && yCurrent + height - yOffset < HEIGTH_SCREEN) {
                                    paramsHome.x = xCurrent - xOffset;
                                    // Converts raw y to window y by removing the status bar
                                    // height, plus 2 px.
                                    paramsHome.y = yCurrent - yOffset - statusBarHeight + 2;
                                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                    viewHomeWidget.findViewById(R.id.layoutWidget).getLocationOnScreen(locationOnScreen);
                                } else {
                                    return false;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A drop on the target closes the widget. Unless
                            // setting_noclose_remote is on, it also stops recording, leaves the
                            // foreground, posts TranferCloseApp and stops the service. The
                            // overlays are removed in both cases.
                            if (isClearn) {
                                if (!fileUntil.readFileBoolean("setting_noclose_remote")) {
                                    if (RecorderScreen.recording) {
                                        stopRecoder();
                                    }
                                    stopForeground(true);
                                    EventBus.getDefault().post(new TranferCloseApp(true));
                                    stopSelf();
                                }
                                // The close target is removed here directly, and createWidgeted is
                                // cleared so a later TranferShowWidget can build the overlays
                                // again.
                                windowManager.removeView(viewCloseWd);
                                clearnAllViewWM();
                                createWidgeted = false;
                                isMoved = true;
                            } else {
                                viewCloseWd.setVisibility(View.GONE);
                                // A normal drop restarts the 4 s collapse timer and sets isMoved
                                // so the polling thread snaps the button to the nearest edge.
                                timeOnTouch = System.currentTimeMillis();
                                isMoved = true;
                                isStopMove = false;
                                // A release within 2 px of the press on both axes counts as a
                                // tap: it closes an open menu or opens one (timer look when
                                // recording).
                                if (Math.abs(paramsHome.y - locationLastParamsHome[1]) < 2 &&
                                        Math.abs(paramsHome.x - locationLastParamsHome[0]) < 2) {
                                    if (typeShowWidget == TYPE_SHOW_WIDGET_MENU) {
                                        removeViewMenu();
                                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                    } else if (typeShowWidget != TYPE_SHOW_WIDGET_MENU) {
                                        if (typeShowWidget == TYPE_SHOW_COUNT_TIME) {
                                            checkShowMenuWidget(true);
                                            setTouchWindowmanager();
                                        } else {
                                            checkShowMenuWidget(false);
                                            setTouchWindowmanager();
                                        }
                                    }
                                } else if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
                                    typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                }
                            }
                            isClearn = false;
                            break;
                    }
                }
                return true;
            }

        });

        //touch the frame behind the home widget
        viewFrame.findViewById(R.id.layoutFrame).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.layoutFrame) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            removeViewMenu();
                            break;
                    }
                }
                return false;
            }
        });
        //touch the camera view
        if (viewCamera != null) {
            viewCamera.findViewById(R.id.viewTextureCamera).setOnTouchListener(new View.OnTouchListener() {
                private float xTouch, yTouch; //touch event position on screen
                private float xLayout, yLayout; //layout position
                int[] locationOnScreen = new int[2]; //location buffer

                int xOffset = 0;
                int yOffset = 0;
                boolean enableMove = true;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            getSizeScreen();
                            viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(locationOnScreen);
                            xLayout = locationOnScreen[0];
                            yLayout = locationOnScreen[1];
                            xTouch = event.getRawX();
                            yTouch = event.getRawY();
                            Log.d(TAG, "onTouch: " + xLayout + "_" + yLayout + "_" + viewCamera.getWidth() + "_" +
                                    viewCamera.getHeight() + "_" + xTouch + "_" + yTouch);
                            // a touch in the bottom-right corner resizes instead of moving
                            if (xTouch > (xLayout + viewCamera.getWidth() - 100) && yTouch > (yLayout + viewCamera.getHeight() - 100)) {
                                enableMove = false;
                            } else {
                                enableMove = true;
                            }

                            Log.d(TAG, "setTouchWindowmanager: 2222222____" + sizeViewCameraMinW);
                            // Finger offset inside the camera view, used the same way as for the
                            // home button.
                            xOffset = (int) Math.abs(xLayout - xTouch);
                            yOffset = (int) Math.abs(yLayout - yTouch);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // viewCamera is notified on every move, whether the gesture resizes or
                            // moves the window.
                            viewCamera.onMove();
                            if (!enableMove) {
                                Log.d(TAG, "onTouch: move zooooom");
                                int widthCamera = viewCamera.getWidth();
                                int xMoved = (int) event.getRawX();
                                int yMoved = (int) event.getRawY();
                                // Resizes only while the current width is within the bounds from
                                // getSizeScreen; otherwise the event is ignored.
                                if (widthCamera >= sizeViewCameraMinW && widthCamera <= sizeViewCameraMaxW) {
                                    int deltaX = xMoved - (int) xTouch;
                                    int deltaY = yMoved - (int) yTouch;
                                    int widthFinish = viewCamera.layout.getLayoutParams().width;
                                    // The larger of the two deltas grows the width. Example: dx 40
                                    // and dy 10 add 40; dx -20 and dy 5 add 5.
                                    if (deltaX > deltaY) {
                                        widthFinish += deltaX;
                                    } else {
                                        widthFinish += deltaY;
                                    }
                                    // Clamps the width 10 px inside the bounds. Example: with min
                                    // 232 a width of 200 becomes 242.
                                    if (widthFinish > sizeViewCameraMaxW) {
                                        widthFinish = sizeViewCameraMaxW - 10;
                                    }
                                    if (widthFinish < sizeViewCameraMinW) {
                                        widthFinish = sizeViewCameraMinW + 10;
                                    }
                                    int previewWidth = viewCamera.getPreviewSize().getWidth();
                                    int previewHeight = viewCamera.getPreviewSize().getHeight();
                                    int heightFinish = 0;
                                    // Height follows the preview aspect ratio, with the longer
                                    // side over the shorter, so the window is always taller than
                                    // wide. Example: preview 1280x720 and width 300 give
                                    // 1280*300/720 = 533. An unknown preview size gives 0, which
                                    // the min clamp below raises.
                                    if (previewWidth > 0 && previewHeight > 0) {
                                        if (previewWidth > previewHeight) {
                                            heightFinish = (previewWidth * widthFinish) / previewHeight;
                                        } else {
                                            heightFinish = (previewHeight * widthFinish) / previewWidth;
                                        }
                                    } else {
                                        heightFinish = 0;
                                    }

                                    if (heightFinish > sizeViewCameraMaxH) {
                                        heightFinish = sizeViewCameraMaxH - 10;
                                    }
                                    if (heightFinish < sizeViewCameraMinH) {
                                        heightFinish = sizeViewCameraMinH + 10;
                                    }
                                    Log.d(TAG, "Move: width=" + widthFinish + ", height=" + heightFinish);

                                    // Resizes the inner layout, then updates the window so it
                                    // re-measures around the new size.
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthFinish, heightFinish);
                                    viewCamera.layout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(viewCamera, paramViewCamera);

                                    viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(locationOnScreen);
                                    // The reference point moves to the current finger position, so
                                    // each event adds only the change since the previous one.
                                    xTouch = xMoved;
                                    yTouch = yMoved;
                                } else {
                                    Log.d(TAG, "onTouch: utour");
                                    break;
                                }
                            } else {
                                Log.d(TAG, "onTouch: 66666666");
                                int widthCamera = viewCamera.getWidth();
                                int heightCamera = viewCamera.getHeight();
                                int xCurrent = (int) event.getRawX();
                                int yCurrent = (int) event.getRawY();
                                // Moves the camera window only if it stays fully on screen. Unlike
                                // the home button, its window y is set without subtracting the
                                // status bar height.
                                if (xCurrent - xOffset > 0 && xCurrent + widthCamera - xOffset < WIDTH_SCREEN
                                        && yCurrent - yOffset > statusBarHeight && yCurrent + heightCamera - yOffset < HEIGTH_SCREEN) {
                                    paramViewCamera.x = xCurrent - xOffset;
                                    paramViewCamera.y = yCurrent - yOffset;
                                    windowManager.updateViewLayout(viewCamera, paramViewCamera);
                                    viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(locationOnScreen);
                                } else {
                                    return false;
                                }
                            }

                            break;
                    }
                    return false;
                }

            });
        }
    }

    /**
     * Closes whatever menu is open. It removes the frame only if bIsShowViewFrame says it is
     * attached, and removes the menu named by typeAddView; with typeAddView 0 only the frame goes.
     * It then resets the menu position and typeAddView, and returns to SHOW unless the timer look
     * is active. Capture, status changes and every menu action call it first.
     */
    private void removeViewMenu() {
        if (!Util.canDrawOverlay()) return;
        try {
            if (bIsShowViewFrame) {
                bIsShowViewFrame = false;
                windowManager.removeView(viewFrame);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        switch (typeAddView) {
            case ADD_VIEW_MENU_FOUR_LEFT:
                windowManager.removeView(viewMenuFourLeft);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_TOP:
                windowManager.removeView(viewMenuFourTop);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_RIGHT:
                windowManager.removeView(viewMenuFourRight);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_BOTTON:
                windowManager.removeView(viewMenuFourBotton);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
        }
        // The menu position is reset; checkShowMenuWidget computes a new one the next time a menu
        // opens.
        paramsMenu.x = 0;
        paramsMenu.y = 0;
        setTouchWindowmanager();
        if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
            typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
        }
        typeAddView = 0;
    }


    /**
     * Attaches a menu when overlays are allowed and the float setting is on. The button is removed
     * and added again last, so the stacking is frame, then menu, then button, and the button stays
     * on top of the menu. It restarts the collapse timer and sets MENU.
     */
    private void addViewMenu() {
        if (Util.canDrawOverlay() && fileUntil.getFloatOpen()) {
            windowManager.removeView(viewHomeWidget);
            windowManager.addView(viewFrame, paramsFrame);
            bIsShowViewFrame = true;
            switch (typeAddView) {
                case ADD_VIEW_MENU_FOUR_LEFT:
                    windowManager.addView(viewMenuFourLeft, paramsMenu);
                    break;
                case ADD_VIEW_MENU_FOUR_TOP:
                    windowManager.addView(viewMenuFourTop, paramsMenu);
                    break;
                case ADD_VIEW_MENU_FOUR_RIGHT:
                    windowManager.addView(viewMenuFourRight, paramsMenu);
                    break;
                case ADD_VIEW_MENU_FOUR_BOTTON:
                    windowManager.addView(viewMenuFourBotton, paramsMenu);
                    break;

            }
            windowManager.addView(viewHomeWidget, paramsHome);
            setTouchWindowmanager();
            timeOnTouch = System.currentTimeMillis();
            typeShowWidget = TYPE_SHOW_WIDGET_MENU;
        }
    }

    /**
     * Opens the menu suited to the button's position. It chooses by screen quadrant and by which
     * edge is nearer, moves the button if the menu would not fit, and centres paramsMenu on the
     * button. The argument chooses the timer face or the full face. timeOnTouch is zeroed, and
     * addViewMenu restarts it.
     */
    private void checkShowMenuWidget(boolean isTypeCountTime) {
        if (!Util.canDrawOverlay()) return;
        typeShowWidget = TYPE_SHOW_WIDGET_MENU;
        viewHomeWidget.viewHide.setVisibility(View.GONE);
        if (isTypeCountTime) {
            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
            viewHomeWidget.viewShow.setVisibility(View.GONE);
        } else {
            viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
            viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
        }

        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
        Log.d(TAG, "onTouch: sau" + typeShowWidget);
        timeOnTouch = 0;
        // Free space on each side of the button. Example on 1080x2340 with status bar 80 and a
        // 120x120 button at (960,1070): left 960, right 0, top 1070, bottom 1070.
        int leftSpace = paramsHome.x;
        int rightSpace = WIDTH_SCREEN - viewHomeWidget.getWidth() - paramsHome.x;
        int topSpace = paramsHome.y;
        int bottomSpace = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight() - paramsHome.y;
        // Top-left quadrant: if the left edge is nearer, the left menu opens vertically centred on
        // the button.
        if (leftSpace <= WIDTH_SCREEN / 2 && topSpace <= HEIGTH_SCREEN / 2) {
            if (leftSpace <= topSpace) {
                // If the button is too close to the top for the menu's half height, it is pushed
                // down. Example: menu height 400 and button height 120 at top 100 give y =
                // 200+2-60 = 142.
                if (topSpace < viewMenuFourLeft.getHeight() / 2) {
                    paramsHome.y = viewMenuFourLeft.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                }
                // A menu that has never been laid out reports height 0, so a fixed offset of 1.5
                // button heights is used instead.
                if (viewMenuFourLeft.getHeight() > 0) {
                    paramsMenu.y = paramsHome.y - viewMenuFourLeft.getHeight() / 2 + viewHomeWidget.getHeight() / 2;
                } else {
                    paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                }

                paramsMenu.x = paramsHome.x;
                typeAddView = ADD_VIEW_MENU_FOUR_LEFT;
                addViewMenu();
            } else {
                if (leftSpace < viewMenuFourTop.getWidth() / 2) {
                    paramsHome.x = viewMenuFourTop.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                }
                if (viewMenuFourTop.getWidth() > 0) {
                    paramsMenu.x = paramsHome.x - viewMenuFourTop.getWidth() / 2 + viewHomeWidget.getWidth() / 2;
                } else {
                    paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                }
                paramsMenu.y = paramsHome.y;
                typeAddView = ADD_VIEW_MENU_FOUR_TOP;
                addViewMenu();
            }
        } else if (leftSpace <= WIDTH_SCREEN / 2 && topSpace > HEIGTH_SCREEN / 2) {
            if (leftSpace <= bottomSpace) {
                // Near the bottom, the button is lifted so the left menu's lower half stays above
                // the screen bottom.
                if (topSpace >= HEIGTH_SCREEN - statusBarHeight - viewMenuFourLeft.getHeight() / 2) {
                    paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewMenuFourLeft.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                }
                if (viewMenuFourLeft.getHeight() > 0) {
                    paramsMenu.y = paramsHome.y - viewMenuFourLeft.getHeight() / 2 + viewHomeWidget.getHeight() / 2;
                } else {
                    paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                }
                paramsMenu.x = paramsHome.x;
                typeAddView = ADD_VIEW_MENU_FOUR_LEFT;
                addViewMenu();
            } else {
                // The bottom menu pins the button to the bottom edge and places the menu 1.5
                // button heights above it.
                paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight();
                if (leftSpace <= viewMenuFourBotton.getWidth() / 2) {
                    paramsHome.x = viewMenuFourBotton.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                }
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                if (viewMenuFourBotton.getWidth() > 0) {
                    paramsMenu.x = paramsHome.x - viewMenuFourBotton.getWidth() / 2 + viewHomeWidget.getWidth() / 2;
                } else {
                    paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                }
                paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                typeAddView = ADD_VIEW_MENU_FOUR_BOTTON;
                addViewMenu();
            }
        } else if (leftSpace > WIDTH_SCREEN / 2 && topSpace <= HEIGTH_SCREEN / 2) {
            if (rightSpace <= topSpace) {
                // The button is pinned to the right edge and the menu sits to its left.
                paramsHome.x = WIDTH_SCREEN - viewHomeWidget.getWidth();
                if (topSpace < viewMenuFourRight.getHeight() / 2) {
                    paramsHome.y = viewMenuFourRight.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                }
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                if (viewMenuFourRight.getHeight() > 0) {
                    paramsMenu.y = paramsHome.y - viewMenuFourRight.getHeight() / 2 + viewHomeWidget.getHeight() / 2;
                } else {
                    paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                }
                paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                typeAddView = ADD_VIEW_MENU_FOUR_RIGHT;
                addViewMenu();
            } else {
                // Top menu on the right side: if the button is too near the right edge, it is
                // moved left so the menu fits.
                if (leftSpace > WIDTH_SCREEN - viewMenuFourTop.getWidth() / 2 + 3) {
                    paramsHome.x = WIDTH_SCREEN - viewMenuFourTop.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                }
                if (viewMenuFourTop.getWidth() > 0) {
                    paramsMenu.x = paramsHome.x - viewMenuFourTop.getWidth() / 2 + viewHomeWidget.getWidth() / 2;
                } else {
                    paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                }

                paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                typeAddView = ADD_VIEW_MENU_FOUR_TOP;
                addViewMenu();

            }
        } else if (leftSpace > WIDTH_SCREEN / 2 && topSpace > HEIGTH_SCREEN / 2) {
            if (rightSpace <= bottomSpace) {
                // The button is pinned to the right edge and lifted if the menu would overflow the
                // bottom.
                paramsHome.x = WIDTH_SCREEN - viewHomeWidget.getWidth();
                if (topSpace > HEIGTH_SCREEN - statusBarHeight - viewMenuFourRight.getHeight() / 2) {
                    paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewMenuFourRight.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                }
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                if (viewMenuFourRight.getHeight() > 0) {
                    paramsMenu.y = paramsHome.y - viewMenuFourRight.getHeight() / 2 + viewHomeWidget.getHeight() / 2;
                } else {
                    paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                }
                paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                typeAddView = ADD_VIEW_MENU_FOUR_RIGHT;
                addViewMenu();
            } else {
                // Bottom menu: the button is pinned to the bottom edge and moved left if the menu
                // would overflow the right edge.
                paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight();
                if (leftSpace > WIDTH_SCREEN - viewMenuFourBotton.getWidth() / 2) {
                    paramsHome.x = WIDTH_SCREEN - viewMenuFourBotton.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                }
                if (viewMenuFourBotton.getWidth() > 0) {
                    paramsMenu.x = paramsHome.x - viewMenuFourBotton.getWidth() / 2 + viewHomeWidget.getWidth() / 2;
                } else {
                    paramsMenu.x = paramsHome.x + 1 - (viewHomeWidget.getWidth() * 3) / 2;
                }
                paramsMenu.y = paramsHome.y + 1 - (viewHomeWidget.getHeight() * 3) / 2;
                typeAddView = ADD_VIEW_MENU_FOUR_BOTTON;
                addViewMenu();
            }
        }
        // Listeners are reinstalled after the button was detached and re-added in addViewMenu.
        setTouchWindowmanager();
    }


    /**
     * Single long-lived polling thread, every 100 ms: runs a pending edge snap after a drag, and
     * after TIME_SHOW_WIDGET (4 s) without a touch collapses the menu or button to the timer look
     * (recording) or hidden look. View work is posted to the main thread. A second call while it
     * is alive does nothing; the loop ends when onDestroy interrupts it.
     */
    private void runThreadCheckTimeShow() {
        if (checkTimeThread != null && checkTimeThread.isAlive()) {
            Log.d(TAG, "runThreadCheckTimeShow start already");
            return;
        }
        Log.d(TAG, "runThreadCheckTimeShow start");
        checkTimeThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d(TAG, "runThreadCheckTimeShow run");
                while (true) {
                    if (stopThreadShow) {
                        // widget is detached: wait until it is shown again
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }

                    // A release requests one snap. isStartMovedThread stops a second snap from
                    // being queued before the first thread has started.
                    if (isMoved && !isStartMovedThread) {
                        Log.d(TAG, "moveParams - 1 - runThreadCheckTimeShow:" + isStartMovedThread);
                        isStartMovedThread = true;
                        moveParams(checkLocationParam());
                        isMoved = false;
                    }
                    // After a collapse, typeShowWidget becomes COUNT_TIME or HIDE, which this
                    // switch ignores, so the collapse is not repeated until a touch returns it to
                    // SHOW or MENU.
                    if (timeOnTouch != 0 &&
                            System.currentTimeMillis() - timeOnTouch > TIME_SHOW_WIDGET &&
                            viewHomeWidget != null && paramsHome != null) {
                        switch (typeShowWidget) {
                            case TYPE_SHOW_WIDGET_MENU:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The menu is closed before the button switches to the
                                        // timer look while recording, or to the hidden look
                                        // otherwise.
                                        removeViewMenu();
                                        if (statusRecoder == TranferStopRecoder.TYPE_START) {
                                            viewHomeWidget.viewHide.setVisibility(View.GONE);
                                            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                            viewHomeWidget.viewShow.setVisibility(View.GONE);
                                            typeShowWidget = TYPE_SHOW_COUNT_TIME;

                                        } else {
                                            viewHomeWidget.viewHide.setVisibility(View.VISIBLE);
                                            viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                            viewHomeWidget.viewShow.setVisibility(View.GONE);
                                            typeShowWidget = TYPE_SHOW_WIDGET_HIDE;
                                        }
                                        try {
                                            windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }

                                        setTouchWindowmanager();
                                        timeOnTouch = 0;
                                        Log.d(TAG, "moveParams - 3 - runThreadCheckTimeShow");
                                        // After collapsing, the button is snapped to the nearest
                                        // edge; in the hidden look it goes 15 px past the right or
                                        // bottom edge.
                                        if (!isStartMovedThread) {
                                            isStartMovedThread = true;
                                            moveParams(checkLocationParam());
                                        }
                                    }
                                });

                                break;
                            case TYPE_SHOW_WIDGET_SHOW:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (statusRecoder == TranferStopRecoder.TYPE_START) {
                                            viewHomeWidget.viewHide.setVisibility(View.GONE);
                                            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                            viewHomeWidget.viewShow.setVisibility(View.GONE);
                                            typeShowWidget = TYPE_SHOW_COUNT_TIME;

                                        } else {
                                            viewHomeWidget.viewHide.setVisibility(View.VISIBLE);
                                            viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                            viewHomeWidget.viewShow.setVisibility(View.GONE);
                                            typeShowWidget = TYPE_SHOW_WIDGET_HIDE;
                                        }
                                        try {
                                            // The button may be detached by clearnAllViewWM, and
                                            // updating a detached view throws, so the update is
                                            // skipped.
                                            if (viewHomeWidget.isAttachedToWindow()) {
                                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                            }
                                        } catch (IllegalArgumentException e) {
                                            Log.e(TAG, e.getMessage());
                                        }

                                        setTouchWindowmanager();
                                        if (!isStartMovedThread) {
                                            Log.d(TAG, "moveParams - 2 - runThreadCheckTimeShow: " + isStartMovedThread);
                                            isStartMovedThread = true;
                                            moveParams(checkLocationParam());
                                        }
                                    }
                                });
                                break;
                        }
                    }
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        checkTimeThread.start();
    }


    /**
     * Chooses the edge to snap to from distances measured from the button's top-left corner. Ties
     * go to the top or bottom edge because every comparison uses <=. Example on 1080x2340 at
     * (960,1070): right 120 < left 960 and top 1070 < bottom 1270; top 1070 > right 120, so
     * MOVE_TO_RIGHT.
     */
    private int checkLocationParam() {
        float leftSpace = paramsHome.x;
        float rightSpace = WIDTH_SCREEN - paramsHome.x;
        float topSpace = paramsHome.y;
        float bottomSpace = HEIGTH_SCREEN - paramsHome.y;
        int locationMove = 0;
        if (leftSpace <= rightSpace) {
            if (topSpace <= bottomSpace) {
                if (topSpace <= leftSpace) {
                    locationMove = MOVE_TO_TOP;
                } else {
                    locationMove = MOVE_TO_LEFT;
                }
            } else {
                if (bottomSpace <= leftSpace) {
                    locationMove = MOVE_TO_BOTTON;
                } else {
                    locationMove = MOVE_TO_LEFT;
                }
            }
        } else {
            if (topSpace <= bottomSpace) {
                if (topSpace <= rightSpace) {
                    locationMove = MOVE_TO_TOP;
                } else {
                    locationMove = MOVE_TO_RIGHT;
                }
            } else {
                if (bottomSpace <= rightSpace) {
                    locationMove = MOVE_TO_BOTTON;
                } else {
                    locationMove = MOVE_TO_RIGHT;
                }
            }
        }
        return locationMove;
    }

    /**
     * Animates the button toward an edge, 2 px every millisecond or so, on its own thread. It ends
     * at the edge, or as soon as isStopMove shows a new press. A call while a move is running is
     * ignored, and the new thread resets isStartMovedThread at once so a later snap can be
     * requested.
     */
    private void moveParams(final int location) {
        if (moveThread != null && moveThread.isAlive()) {
            Log.d(TAG, "Start-move already");
            return;
        }
        moveThread = new Thread() {
            @Override
            public void run() {
                super.run();
                isStartMovedThread = false;
                // last moved coordinate; the loop stops once it falls below -50
                int position = 1;
                while (position >= -50) {
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A new touch stops the snap immediately and leaves the button where the
                    // finger found it.
                    if (isStopMove) {
                        return;
                    }

                    switch (location) {
                        case MOVE_TO_BOTTON:
                            // In the hidden look the bottom limit is 15 px lower, so the button
                            // ends partly off screen.
                            if (typeShowWidget == TYPE_SHOW_WIDGET_HIDE) {
                                if (paramsHome.y >= HEIGTH_SCREEN - viewHomeWidget.getHeight() - statusBarHeight + 15) {
                                    return;
                                }
                            } else {
                                if (paramsHome.y >= HEIGTH_SCREEN - viewHomeWidget.getHeight() - statusBarHeight) {
                                    return;
                                }
                            }
                            paramsHome.y = paramsHome.y + 2;
                            position = paramsHome.y;
                            break;
                        case MOVE_TO_LEFT:
                            if (paramsHome.x <= 0) {
                                return;
                            }
                            paramsHome.x = paramsHome.x - 2;
                            position = paramsHome.x;
                            break;
                        case MOVE_TO_RIGHT:
                            if (typeShowWidget == TYPE_SHOW_WIDGET_HIDE) {
                                // In the hidden look the right limit is 15 px further out, so the
                                // button ends partly off screen.
                                if (paramsHome.x > WIDTH_SCREEN - viewHomeWidget.getWidth() + 15) {
                                    return;
                                }
                            } else {
                                if (paramsHome.x >= WIDTH_SCREEN - viewHomeWidget.getWidth()) {
                                    return;
                                }
                            }

                            paramsHome.x = paramsHome.x + 2;
                            position = paramsHome.x;
                            break;
                        case MOVE_TO_TOP:
                            if (paramsHome.y <= 0) {
                                return;
                            }
                            paramsHome.y = paramsHome.y - 2;
                            position = paramsHome.y;
                            break;
                    }
                    // paramsHome is changed on this worker thread, but each step's window update
                    // is posted to the main thread. Errors from a detached view are logged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                }
            }
        };
        Log.d(TAG, "Start-move");
        moveThread.start();
    }

    /**
     * Places the close target once its size is known: centred horizontally, two sizes above the
     * bottom. Example: 1080x2340 and size 150 give x 465 and y 2040. It needs paramsClose and
     * windowManager from showWindowWidget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSizeViewClose(TranferSizeViewClose size) {
        Log.d("556", "run:ssss ");
        if (size != null) {
            sizeViewClose = size.getSize();
            paramsClose.x = (WIDTH_SCREEN - sizeViewClose) / 2;
            paramsClose.y = HEIGTH_SCREEN - sizeViewClose * 2;
            Log.d(TAG, "run: " + sizeViewClose + "_" + WIDTH_SCREEN + "_" + HEIGTH_SCREEN);
            windowManager.updateViewLayout(viewCloseWd, paramsClose);
        }
    }

    /**
     * Handles menu buttons after closing the open menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkClickViewMenu(TranferAction action) {
        if (action != null) {
            removeViewMenu();
            switch (action.actionValue) {
                case TranferAction.ACTION_HOME:
                    // While recording or paused the home button acts as stop (changeButtonIconMenu
                    // shows a stop icon); otherwise it opens MainActivity.
                    int status = statusRecoder;
                    if (status == TranferStopRecoder.TYPE_START ||
                            status == TranferStopRecoder.TYPE_PAUSE) {
                        stopRecoder();
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                case TranferAction.ACTION_CAPTURE:
                    captureScreen();
                    break;
                // Record button cycles: recording pauses, paused resumes the same recording,
                // stopped starts a new recording.
                case TranferAction.ACTION_RECORD:
                    if (statusRecoder == TranferStopRecoder.TYPE_START) {
                        pauseRecoder();
                        changeButtonIconMenu();

                    } else if (statusRecoder == TranferStopRecoder.TYPE_PAUSE) {
                        resumeRecoder();

                    } else {
                        Log.e("svcdebug", "start Recorder");
                        startRecoder(false);
                    }
                    break;
                case TranferAction.ACTION_EYE:
                    if (viewCamera == null) {
                        viewCamera = new ViewCamera(context);
                        windowManager.addView(viewCamera, paramViewCamera);
                    } else {
                        viewCamera.closeCamera();
                        windowManager.removeView(viewCamera);
                        viewCamera = null;
                    }
                    setTouchWindowmanager();
                    break;
                // Re-derives the camera window height from the preview aspect ratio at the current
                // width. The default is 4:3 when the preview size is unknown; example: width 300
                // gives 400, or 533 with a 1280x720 preview. It expects the camera window to be
                // open.
                case TranferAction.ACTION_REFRESH:
                    Log.d("checkClickViewMenu", "Refresh");
                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)
                            viewCamera.layout.getLayoutParams());
                    int previewWidth = viewCamera.getPreviewSize().getWidth();
                    int previewHeight = viewCamera.getPreviewSize().getHeight();
                    int width = layoutParams.width;
                    int height = width * 4 / 3;
                    if (previewWidth > 0 && previewHeight > 0) {
                        if (previewWidth > previewHeight) {
                            height = (previewWidth * width) / previewHeight;
                        } else {
                            height = (previewHeight * width) / previewWidth;
                        }
                    }
                    layoutParams = new RelativeLayout.LayoutParams(width, height);
                    viewCamera.layout.setLayoutParams(layoutParams);
                    windowManager.updateViewLayout(viewCamera, paramViewCamera);
                    break;
                case TranferAction.ACTION_PAUSE:
                    pauseRecoder();
                    break;

                case TranferAction.ACTION_RESUME:
                    resumeRecoder();
                    break;
                case TranferAction.ACTION_SAVE:
                    // Saving only asks the image lists to reload.
                    EventBus.getDefault().post(new TranferReloadFile(true, TranferReloadFile.TYPE_IMAGE));
                    break;
                // Deletes the last screenshot through BaseAction.
                case TranferAction.ACTION_CLOSE:
                    ArrayList<String> lstFiles = new ArrayList<>();
                    lstFiles.add(mFileCapture);
                    BaseAction.deleteBA(context, null, lstFiles);
                    break;
                case TranferAction.ACTION_SHARE:
                    ArrayList<String> listShare = new ArrayList<>();
                    listShare.add(mFileCapture);
                    // A new, empty VM policy replaces any StrictMode VM policy that was set, so
                    // handing a file path to another app is not flagged during the share.
                    StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(policyBuilder.build());
                    BaseAction.shareBA(action.context, BaseAction.TYPE_PIC, listShare, true);
                    break;
            }
        }
    }

    /**
     * On camera failure the window is detached; the catch covers a view that is not attached. The
     * reference is cleared so the next toggle creates a fresh camera.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkErrorCamera(TranferErrorCamera errorCamera) {
        if (errorCamera != null && errorCamera.isError()) {
            try {
                windowManager.removeView(viewCamera);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            viewCamera = null;
            setTouchWindowmanager();
        }
    }

    /**
     * Sticky, so a request posted before the service registered is still delivered. Removing the
     * sticky event stops later registrations from receiving it again, and createWidgeted stops a
     * second build.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkShowWidget(TranferShowWidget widget) {
        if (widget != null) {
            if (widget.isEnable()) {
                Log.d(TAG, "checkShowWidget: " + createWidgeted);
                if (!createWidgeted) {
                    showWindowWidget();
                }
            }

            EventBus.getDefault().removeStickyEvent(widget);
        }
    }

    /**
     * Closes the camera only if it is open, then reinstalls the listeners without it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkCloseViewCamera(TranferCloseViewCamera tranferCloseViewCamera) {
        if (tranferCloseViewCamera != null && tranferCloseViewCamera.isClose()) {
            if (this.viewCamera != null) {
                this.viewCamera.closeCamera();
                windowManager.removeView(this.viewCamera);
                this.viewCamera = null;
                setTouchWindowmanager();
            }
        }
    }

    /**
     * Hides all overlays while a permission dialog is up; the reverse event re-attaches the
     * button, resumes polling and restarts the collapse timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkShowDialogPermisstion(TranferShowDialogPermisstion tranferShowDialogPermisstion) {
        if (tranferShowDialogPermisstion != null && windowManager != null) {
            if (tranferShowDialogPermisstion.isRemoveView()) {
                clearnAllViewWM();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopThreadShow = false;
                        try {
                            viewHomeWidget.setVisibility(View.VISIBLE);
                            windowManager.addView(viewHomeWidget, paramsHome);
                        } catch (Exception e) {
                            Log.e("svcdebug", "error:" + e.getMessage());
                        }
                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                        runThreadCheckTimeShow();
                        setTouchWindowmanager();
                        timeOnTouch = System.currentTimeMillis();
                    }
                });
            }
        }
    }

    /**
     * After a recorder failure a toast is shown and a new recording is started at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkErrorRecoder(TranferErrorRecoder errorRecoder) {
        if (errorRecoder != null) {
            //show toast
            new Handler(Looper.getMainLooper()).post(() -> {
                Util.showRedToast("视频录制失败，请重启软件。" + errorRecoder.getMessage());
                // start recorder
                startRecoder(false);
            });
        }
    }

    /**
     * Detaches every overlay that is attached and pauses the polling thread; nothing to do while
     * the widget was never shown. Each removal is guarded by isAttachedToWindow because removing a
     * detached view throws. The camera overlay and close target are not handled here.
     */
    private void clearnAllViewWM() {
        if (!Util.canDrawOverlay() || viewHomeWidget == null) return;

        stopThreadShow = true;
        if (viewHomeWidget.isAttachedToWindow()) {
            windowManager.removeView(viewHomeWidget);
        }
        if (viewMenuFourBotton.isAttachedToWindow()) {
            windowManager.removeView(viewMenuFourBotton);
        }
        if (viewMenuFourRight.isAttachedToWindow()) {
            windowManager.removeView(viewMenuFourRight);
        }
        if (viewMenuFourTop.isAttachedToWindow()) {
            windowManager.removeView(viewMenuFourTop);
        }
        if (viewMenuFourLeft.isAttachedToWindow()) {
            windowManager.removeView(viewMenuFourLeft);
        }


        if (viewFrame.isAttachedToWindow()) {
            windowManager.removeView(viewFrame);
        }
        bIsShowViewFrame = false;
    }


    /**
     * Starts ServiceRecoder; the resume flag travels as the intent action, "True" or "False".
     * Every call here passes false.
     */
    private void startRecoder(boolean isResume) {
        Intent intentReocder = new Intent(context, ServiceRecoder.class);
        if (isResume) {
            intentReocder.setAction("True");
        } else {
            intentReocder.setAction("False");
        }
        startService(intentReocder);
    }


    /**
     * Sets STOP first, which also ends the elapsed-time thread's loop. With overlays on, the
     * button returns to its full face and the menus to idle icons. The control notification is
     * rebuilt in its idle look, and a sticky TranferStopRecoder is posted with the new status.
     */
    private void stopRecoder() {
        statusRecoder = TranferStopRecoder.TYPE_STOP;
        if (Util.canDrawOverlay() && fileUntil.getFloatOpen()) {
            viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
            viewHomeWidget.viewHide.setVisibility(View.GONE);
            viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
            typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
            changeButtonIconMenu();
            setTouchWindowmanager();
        }
        startForegroundService();

        EventBus.getDefault().postSticky(new TranferStopRecoder(statusRecoder, false));
    }


    /**
     * The status is set before anything else, so the elapsed-time thread starts blinking instead
     * of counting. The notification, the menu icons and RecorderScreen then follow.
     */
    private void pauseRecoder() {
        statusRecoder = TranferStopRecoder.TYPE_PAUSE;
        updateNotification(true);
        changeButtonIconMenu();
        RecorderScreen.RecordPause(true);
        EventBus.getDefault().postSticky(new TranferPauseRecoder(true));

    }

    /**
     * Resuming mirrors pauseRecoder: status START, so counting restarts from the last value.
     */
    private void resumeRecoder() {
        statusRecoder = TranferStopRecoder.TYPE_START;
        updateNotification(false);
        changeButtonIconMenu();
        RecorderScreen.RecordPause(false);
        EventBus.getDefault().postSticky(new TranferPauseRecoder(false));

    }


    /**
     * Takes a screenshot. The success callback shows a popup notification with the thumbnail and
     * view, share and delete actions, saves the path, and opens ActivityFinishCapture.
     * CaptureScreen is made once with the first callback and then reused.
     */
    private void captureScreen() {
        SaveImageSuccess success = new SaveImageSuccess() {
            @Override
            public void success(boolean isSucCapture, String pathFile) {
                // The button is shown again whether the capture succeeded or failed.
                viewHomeWidget.setVisibility(View.VISIBLE);
                if (isSucCapture) {
                    // The popup, vibration and finish screen are skipped when
                    // setting_no_popup_when_capture is on; the file is still saved.
                    if (!fileUntil.readFileBoolean("setting_no_popup_when_capture")) {
                        BaseAction.playVibrator(context);
                        Util.showGreenToast("截屏成功!");
                        RemoteViews popupView;
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        popupView = new RemoteViews(context.getPackageName(), R.layout.notifi_show_popup);
                        // A 48 dp thumbnail is cut from the saved file; OPTIONS_RECYCLE_INPUT
                        // frees the full decoded bitmap afterwards.
                        popupView.setImageViewBitmap(R.id.img_capture, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(pathFile), Util.dpToPx(48), Util.dpToPx(48), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                        Intent intent = new Intent(context, ViewImageActivity.class);
                        intent.setAction("view_image");
                        intent.setData(Uri.parse(pathFile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Distinct request codes, 1013 to 1016, keep these PendingIntents apart,
                        // so none replaces another.
                        PendingIntent pendingActionIntent = PendingIntent.getActivity(context, 1013, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        popupView.setOnClickPendingIntent(R.id.btn_check_success_capture, PendingIntent.getActivity(context, 1014, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        Intent share = new Intent(context, ServiceHandlingCapture.class);
                        share.setAction(ServiceHandlingCapture.ACTION_SHARE);
                        share.setData(Uri.parse(pathFile));
                        PendingIntent shareIntent = PendingIntent.getService(context, 1015, share, PendingIntent.FLAG_UPDATE_CURRENT);
                        popupView.setOnClickPendingIntent(R.id.btn_share_capture, shareIntent);
                        Intent delte = new Intent(context, ServiceHandlingCapture.class);
                        delte.setAction(ServiceHandlingCapture.ACTION_DELETE);
                        delte.setData(Uri.parse(pathFile));
                        PendingIntent deleteIntent = PendingIntent.getService(context, 1016, delte, PendingIntent.FLAG_UPDATE_CURRENT);
                        popupView.setOnClickPendingIntent(R.id.btn_delete_capture, deleteIntent);
                        NotificationCompat.Builder popupBuilder = new NotificationCompat.Builder(context, "success_capture")
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_app)
                                .setCustomContentView(popupView)
                                .setColor(context.getResources().getColor(R.color.colorPrimary))
                                .setContentIntent(pendingActionIntent)
                                .setDefaults(NotificationCompat.DEFAULT_ALL)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                        // On API 26 and later the channel is created once with IMPORTANCE_HIGH;
                        // before that a high priority is set on the builder instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = notificationManager.getNotificationChannel("success_capture");
                            if (channel == null) {
                                channel = new NotificationChannel("success_capture", "ds", NotificationManager.IMPORTANCE_HIGH);
                                channel.setVibrationPattern(new long[]{0});
                                notificationManager.createNotificationChannel(channel);
                            }
                        } else {
                            popupBuilder.setPriority(Notification.PRIORITY_HIGH);
                        }
                        popupBuilder.setCustomBigContentView(popupView);
                        // The popup id is fixed, so a new screenshot replaces the previous popup.
                        notificationManager.notify(ID_POPUP_NOTIFI, popupBuilder.build());
                        mFileCapture = pathFile;
                        handlerShowImage.sendMessage(handlerShowImage.obtainMessage());
                    }
                } else {
                    Util.showRedToast("截屏失败!");
                }
            }
        };
        // The menu is closed and the button hidden before capturing, so neither appears in the
        // image.
        removeViewMenu();
        viewHomeWidget.setVisibility(View.GONE);
        // Before the capture, the service is put in the foreground with a second, plain
        // notification under id 110.
        createNotificationChannel();
        if (mCaptureScreen == null) {
            mCaptureScreen = new CaptureScreen(context, success);
        }
        mCaptureScreen.startCapture();
    }

    /**
     * Builds a plain notification that opens MainActivity, on channel notification_id at low
     * importance, and calls startForeground with id 110. The channel is created before the
     * notification is built into the foreground.
     */
    private void createNotificationChannel() {
        Notification.Builder foregroundBuilder = new Notification.Builder(MyApplication.application.getApplicationContext());
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        foregroundBuilder.setContentIntent(pendingIntent)
                .setContentTitle("正在使用" + context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText("点击返回" + context.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundBuilder.setChannelId("notification_id");
        }

        String CHANNEL_ONE_ID = "notification_id";
        String CHANNEL_ONE_NAME = "notification_name";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = foregroundBuilder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(110, notification);
    }

    /**
     * Cancels the screenshot popup; notificationManager exists once init has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removePopupNotifi(TranferRemovePopupNotifi tranferRemovePopupNotifi) {
        if (tranferRemovePopupNotifi != null && tranferRemovePopupNotifi.isRemove()) {
            if (notificationManager != null) {
                notificationManager.cancel(ID_POPUP_NOTIFI);
            }
        }
    }

    /**
     * Sticky, so a status posted before registration is still handled, then removed below. START
     * begins recording after an optional countdown, STOP finishes and collects the output, and
     * PAUSE only clears isRecoder.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkChangeStatusRecoder(TranferStatusRecoder tranferStatusRecoder) {
        if (tranferStatusRecoder != null) {
            switch (tranferStatusRecoder.getStatus()) {
                case TranferStatusRecoder.STATUS_START:
                    // A resumed recording and a recording without overlays start at once, with no
                    // countdown.
                    removeViewMenu();
                    if (tranferStatusRecoder.isPause()) {
                        startNotCountDown();
                        break;
                    }
                    if (!Util.canDrawOverlay()) {
                        startNotCountDown();
                        break;
                    }
                    // The countdown setting has its unit replaced by s; text without s means no
                    // countdown. Example: a value of 3 with the unit becomes 3s, and split gives
                    // 3.
                    String countDown = fileUntil.readFileString("setting_count_down");
                    countDown = countDown.replace("秒", "s");
                    if (countDown.contains("s")) {
                        try {
                            if (viewHomeWidget.isAttachedToWindow()) {
                                windowManager.removeView(viewHomeWidget);
                            }
                        } catch (Exception e) {

                        }
                        if (!viewCountTime.isAttachedToWindow()) {
                            windowManager.addView(viewCountTime, paramsFrame);
                        }
                        // A one-element array lets the posted runnables read the value that the
                        // loop decrements.
                        int[] countTime = {Integer.parseInt(countDown.split("s")[0])};
                        Thread countDownThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Each second shows the number for 700 ms and hides it for 300 ms.
                                // Example: 3 shows 3, 2 and 1 over about 3 s, then recording
                                // starts.
                                while (countTime[0] > 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewCountTime.setVisibility(View.VISIBLE);
                                            viewCountTime.setCountTime(countTime[0]);
                                        }
                                    });
                                    try {
                                        sleep(700);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                viewCountTime.setCountTime(countTime[0] - 1);
                                                viewCountTime.setVisibility(View.GONE);
                                            }
                                        });
                                        sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    countTime[0]--;
                                }
                                // Recording starts only after the countdown. The shake-to-stop
                                // listener is registered once, the first time a recording starts
                                // with shake enabled.
                                EventBus.getDefault().post(new TranferStartRecoder(true));
                                boolean canShake = fileUntil.readFileBoolean("setting_can_shake");
                                if (canShake) {
                                    Shake.ShakeListener shakeListener = new Shake.ShakeListener() {
                                        @Override
                                        public void hearShake() {
                                            if (RecorderScreen.recording && fileUntil.readFileBoolean("setting_can_shake")) {
                                                stopRecoder();
                                                BaseAction.playVibrator(context);
                                            }
                                        }
                                    };
                                    SensorManager sensorManager = (SensorManager) MyService.this.getSystemService(Context.SENSOR_SERVICE);
                                    if (shake == null) {
                                        shake = new Shake(shakeListener);
                                        shake.start(sensorManager);
                                    }
                                }
                                // View changes go back to the main thread. With
                                // setting_hide_window on, every overlay is detached; otherwise the
                                // countdown is removed and the button re-added in timer look. The
                                // elapsed-time thread starts in both cases.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fileUntil.readFileBoolean("setting_hide_window")) {
                                            clearnAllViewWM();
                                            MyService.statusRecoder = TranferStopRecoder.TYPE_START;
                                            changeButtonIconMenu();
                                            updateNotification(false);
                                        } else {
                                            if (viewCountTime.isAttachedToWindow()) {
                                                windowManager.removeView(viewCountTime);
                                            }
                                            windowManager.addView(viewHomeWidget, paramsHome);
                                            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                            viewHomeWidget.viewHide.setVisibility(View.GONE);
                                            viewHomeWidget.viewShow.setVisibility(View.GONE);
                                            MyService.statusRecoder = TranferStopRecoder.TYPE_START;
                                            typeShowWidget = TYPE_SHOW_COUNT_TIME;
                                            Log.d(TAG, "changeButtonIconMenu: ");
                                            updateNotification(false);
                                            changeButtonIconMenu();
                                            setTouchWindowmanager();
                                        }
                                        runThreadCountTime();
                                    }
                                });
                            }
                        };
                        countDownThread.start();
                    } else {
                        startNotCountDown();
                    }
                    break;
                // Collects the output. A running segment (isRecoder) is appended and everything is
                // merged. Two or more stored paths are merged as they are. A single stored path is
                // validated and previewed. An empty list means one plain recording, checked at
                // RecorderScreen.filePath.
                case TranferStatusRecoder.STATUS_STOP:
                    if (lstFilePath.size() >= 1) {
                        if (isRecoder) {
                            bIsMergePause = true;
                            lstFilePath.add(RecorderScreen.filePath);
                            MergeVideo merge = new MergeVideo(context, true, FileUntil.TYPE_RECORD);
                            merge.execute(lstFilePath);
                        } else {
                            if (lstFilePath.size() > 1) {
                                bIsMergePause = true;
                                MergeVideo merge = new MergeVideo(context, true, FileUntil.TYPE_RECORD);
                                merge.execute(lstFilePath);
                            } else {
                                // This case validates RecorderScreen.filePath and deletes the
                                // whole list if it is too short, or previews the stored path if
                                // not.
                                boolean bIsVaild = CheckRecordFileValid(RecorderScreen.filePath);
                                if (!bIsVaild) {
                                    BaseAction.deleteBA(context, null, lstFilePath);
                                    Util.showRedToast(getString(R.string.record_fail));
                                } else {
                                    showDialogPreview(lstFilePath.get(0));
                                    Util.showGreenToast(getString(R.string.record_finish));
                                }
                                Log.d(TAG, "checkChangeStatusRecoder: ");
                            }
                        }
                    } else {
                        boolean bIsVaild = CheckRecordFileValid(RecorderScreen.filePath);
                        if (!bIsVaild) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(RecorderScreen.filePath);
                            BaseAction.deleteBA(context, null, list);
                            Util.showRedToast(getString(R.string.record_fail));
                        } else {
                            showDialogPreview(RecorderScreen.filePath);
                            Util.showGreenToast(getString(R.string.record_finish));
                        }
                    }
                    // The button is re-added; the catch covers the case where it is still
                    // attached.
                    try {
                        windowManager.addView(viewHomeWidget, paramsHome);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                    viewHomeWidget.viewHide.setVisibility(View.GONE);
                    viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
                    Log.d(TAG, "checkChangeStatusRecoder: 1");
                    typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                    MyService.statusRecoder = TranferStopRecoder.TYPE_STOP;
                    changeButtonIconMenu();
                    startForegroundService();
                    setTouchWindowmanager();
                    isRecoder = false;
                    // The video lists reload at once, even while a merge is still running.
                    EventBus.getDefault().post(new TranferReloadFile(true, TranferReloadFile.TYPE_VIDEO));
                    EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                    break;
                case TranferStatusRecoder.STATUS_PAUSE: {
                    isRecoder = false;
                    break;
                }
            }
            // Removing the sticky status keeps a later registration from replaying it.
            EventBus.getDefault().removeStickyEvent(tranferStatusRecoder);
        }
    }

    /**
     * A file counts as valid only if MediaPlayer reports at least 3000 ms. An unreadable file
     * keeps duration 0 and is invalid; example: a 2.5 s clip returns false.
     */
    private boolean CheckRecordFileValid(String path) {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.release();
        if (duration < 3000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Merge results for recordings only. The source segments are deleted only when the merge
     * succeeded, so a failed merge keeps them; the list is cleared either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkMergeVideo(TranferSuccessMergeVideo success) {
        Log.d(TAG, "checkMergeVideo: ");
        if (success != null && success.getTypeTranfer() == TranferSuccessMergeVideo.TYPE_MERGE_RECODER) {
            Log.d(TAG, "checkMergeVideo:555 ");
            // Same empty VM policy as the share action, in place before the output file is
            // handled.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (success.isSuccess()) {
                BaseAction.deleteBA(context, null, lstFilePath);
            }
            lstFilePath.clear();
            if (success.isSuccess()) {
                // A merge started at a stop sets bIsMergePause, so the merged file is only
                // validated and announced with a toast. Without the flag the preview opens.
                if (bIsMergePause) {
                    boolean bIsVaild = CheckRecordFileValid(success.getPathFile());
                    if (!bIsVaild) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(success.getPathFile());
                        BaseAction.deleteBA(context, null, list);
                        Util.showRedToast(getString(R.string.record_fail));
                    } else {
                        Util.showGreenToast(getString(R.string.record_finish));
                    }
                } else {
                    showDialogPreview(success.getPathFile());
                }
                EventBus.getDefault().post(new TranferReloadFile(true, TranferReloadFile.TYPE_VIDEO));
            } else {
                Util.showRedToast("合并失败");
            }
            bIsMergePause = false;
        }
    }

    /**
     * Opens the finished recording unless setting_no_popup_when_capture is on. From API 23 it
     * sends ActivityViewVideoRecord through a PendingIntent when overlays are allowed; otherwise
     * it opens MainActivity and posts a sticky TranferStartRecoder carrying the path. Below API 23
     * it always opens the viewer.
     */
    private void showDialogPreview(String pathFile) {
        // Lists the kept recording in MediaStore, where the share looks it up by its path; a
        // MediaStore that refuses paths leaves it unlisted and the finish goes on.
        try {
            BaseAction.getInstance().insertVideo(context, pathFile);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (!fileUntil.readFileBoolean("setting_no_popup_when_capture")) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(context)) {
                            try {
                                Intent intentViewVideo = new Intent(context, ActivityViewVideoRecord.class);
                                intentViewVideo.putExtra("PATH_VIDEO", pathFile);
                                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
                                // request code 1001, so the extra always carries the new path.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intentViewVideo, PendingIntent.FLAG_CANCEL_CURRENT);
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intentMain = new Intent(context, MainActivity.class);
                            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentMain);
                            EventBus.getDefault().postSticky(new TranferStartRecoder(pathFile));
                        }
                    } else {
                        Intent intentViewVideo = new Intent(context, ActivityViewVideoRecord.class);
                        intentViewVideo.putExtra("PATH_VIDEO", pathFile);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intentViewVideo, PendingIntent.FLAG_CANCEL_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts recording without a countdown. It posts TranferStartRecoder, sets START, shows the
     * timer look or hides the overlays, starts the elapsed-time thread and registers shake-to-stop
     * once. It sets isRecoder last.
     */
    private void startNotCountDown() {
        EventBus.getDefault().post(new TranferStartRecoder(true));
        if (fileUntil.readFileBoolean("setting_hide_window")) {
            clearnAllViewWM();
            MyService.statusRecoder = TranferStopRecoder.TYPE_START;
            changeButtonIconMenu();
            updateNotification(false);
        } else {
            if (!viewHomeWidget.isAttachedToWindow()) {
                windowManager.addView(viewHomeWidget, paramsHome);
            }
            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
            viewHomeWidget.viewHide.setVisibility(View.GONE);
            viewHomeWidget.viewShow.setVisibility(View.GONE);
            MyService.statusRecoder = TranferStopRecoder.TYPE_START;
            typeShowWidget = TYPE_SHOW_COUNT_TIME;
            Log.d(TAG, "changeButtonIconMenu: ");
            updateNotification(false);
            changeButtonIconMenu();
            setTouchWindowmanager();
        }
        runThreadCountTime();
        boolean canShake = fileUntil.readFileBoolean("setting_can_shake");
        if (canShake) {
            Shake.ShakeListener shakeListener = new Shake.ShakeListener() {
                @Override
                public void hearShake() {
                    if (RecorderScreen.recording && fileUntil.readFileBoolean("setting_can_shake")) {
                        stopRecoder();
                        BaseAction.playVibrator(context);
                    }
                }
            };
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (shake == null) {
                shake = new Shake(shakeListener);
                shake.start(sensorManager);
            }
        }
        isRecoder = true;
    }


    /**
     * The same icons go on all four menus, so whichever menu opens next is current. START shows
     * pause and stop, PAUSE shows resume and stop, and any other status shows record and home.
     */
    private void changeButtonIconMenu() {
        if (!Util.canDrawOverlay()) return;
        switch (statusRecoder) {
            case TranferStopRecoder.TYPE_START:
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                break;
            case TranferStopRecoder.TYPE_PAUSE:
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                break;
            default:
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_home);
                break;
        }
    }

    /**
     * Switches the control notification to its recording look: pause, or resume while paused,
     * and stop.
     */
    private void updateNotification(boolean isPause) {
        // Uses smallViewNotifi and builder from startForegroundService; builder keeps the
        // RemoteViews reference, so these edits appear in the rebuilt notification under the same
        // id.
        smallViewNotifi.setTextViewText(R.id.tvNotifiStatus, isPause ? "已暂停" : "正在录制");
        smallViewNotifi.setViewVisibility(R.id.btnNotifiRecord, View.GONE);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiPause, isPause ? View.GONE : View.VISIBLE);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiResume, isPause ? View.VISIBLE : View.GONE);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiStop, View.VISIBLE);
        notificationManager.notify(ID_FOREGROUND_NOTIFI, builder.build());
    }

    /**
     * Keeps the service in the foreground with the ongoing control notification in its idle look
     * (record button). Each button sends its ACTION_ intent back to onStartCommand; screenshot and
     * camera need the overlay, so they are offered only while overlays are allowed.
     */
    private void startForegroundService() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(STR_ID_NOTIFI,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        smallViewNotifi = new RemoteViews(getPackageName(), R.layout.notification_recoder);
        // The actions and buttons arrays pair up by index, and each index is also the
        // PendingIntent request code.
        String[] actions = {ACTION_RECODER, ACTION_PAUSE, ACTION_PLAY, ACTION_STOP, ACTION_CAPTURE,
                ACTION_EYE_VIEW, ACTION_HOME, ACTION_CLOSE};
        int[] buttons = {R.id.btnNotifiRecord, R.id.btnNotifiPause, R.id.btnNotifiResume, R.id.btnNotifiStop,
                R.id.btnNotifiCapture, R.id.btnNotifiCamera, R.id.btnNotifiHome, R.id.btnNotifiClose};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(context, MyService.class).setAction(actions[i]);
            smallViewNotifi.setOnClickPendingIntent(buttons[i],
                    PendingIntent.getService(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Idle look: pause, resume and stop are hidden, and record stays visible.
        smallViewNotifi.setViewVisibility(R.id.btnNotifiPause, View.GONE);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiResume, View.GONE);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiStop, View.GONE);
        int overlayButtons = Util.canDrawOverlay() ? View.VISIBLE : View.GONE;
        smallViewNotifi.setViewVisibility(R.id.btnNotifiCapture, overlayButtons);
        smallViewNotifi.setViewVisibility(R.id.btnNotifiCamera, overlayButtons);
        builder = new NotificationCompat.Builder(context, STR_ID_NOTIFI)
                .setSmallIcon(R.drawable.ic_app)
                .setOngoing(true)
                .setCustomContentView(smallViewNotifi)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        // Uses the same id as updateNotification, so later updates replace this notification.
        startForeground(ID_FOREGROUND_NOTIFI, builder.build());
    }

    /**
     * Ticks once per second while the status is not STOP, and posts a TranferRecordTime each loop.
     * It also writes the time on the button when the widget is shown. While paused it does not
     * count and blinks the text 400/600 ms, or just sleeps 500 ms when there is no widget. The
     * count starts at 0 in each new thread, so a new recording starts at 00:00.
     */
    private void runThreadCountTime() {
        if (countTimeThread != null && countTimeThread.isAlive()) {
            Log.d(TAG, "runThreadCountTime start already");
            return;
        }
        Log.d(TAG, "runThreadCountTime start");
        int[] count = {0};
        countTimeThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Decided once at start; a change to the hide setting or permission during
                // recording does not affect this thread.
                boolean showOnWidget = (!fileUntil.readFileBoolean("setting_hide_window") && Util.canDrawOverlay());
                while (statusRecoder != TranferStopRecoder.TYPE_STOP) {
                    String time = changeCountTimeToString(count[0]);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TranferRecordTime(time));
                            if (showOnWidget) {
                                viewHomeWidget.tvTimeValue.setText(time);
                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                    try {
                        if (statusRecoder == TranferStopRecoder.TYPE_PAUSE) {
                            if (showOnWidget) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHomeWidget.tvTimeValue.setText("");
                                    }
                                });
                                sleep(400);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHomeWidget.tvTimeValue.setText(time);
                                    }
                                });
                                sleep(600);
                            } else {
                                sleep(500);
                            }
                        } else {
                            // The count rises only after a full second at START. Example: 75 ticks
                            // give 01:15.
                            sleep(1000);
                            count[0]++;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        countTimeThread.start();
    }


    /**
     * Formats a second count as minutes and seconds, zero-padded. Examples: 5 gives 00:05, 75
     * gives 01:15 and 605 gives 10:05. Minutes do not roll over into hours, so 3600 gives 60:00.
     */
    public static String changeCountTimeToString(int count) {
        String timeResult = "00:00";
        if (count < 60) {
            if (count < 10) {
                timeResult = "00:0" + count;
            } else {
                timeResult = "00:" + count;
            }
        } else {

            int min = count / 60;
            int second = count % 60;
            if (min < 10) {
                if (second < 10) {
                    timeResult = "0" + min + ":0" + second;
                } else {
                    timeResult = "0" + min + ":" + second;
                }

            } else {
                if (second < 10) {
                    timeResult = min + ":0" + second;
                } else {
                    timeResult = min + ":" + second;
                }

            }

        }

        return timeResult;
    }
}
