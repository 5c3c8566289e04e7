/*
 * Runs screen recording as an Android foreground service that owns a single static RecorderScreen
 * and drives it from start commands and EventBus events. Both start paths, onStartCommand and a
 * TYPE_START TranferStopRecoder event, build the foreground notification and the recorder only
 * when none exists, then call startRecord. TYPE_STOP and TYPE_PAUSE go through stopRecoder, which
 * stops an active recording and drops the recorder, so the next start builds both again.
 * TranferStartRecoder calls run on the current recorder, and TranferStopForeground removes only
 * the notification. The service registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.dordario.screenrecorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.model.tranfer.TranferCaptureWhenRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStartRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStatusRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStopForeground;
import com.dordario.screenrecorder.model.tranfer.TranferStopRecoder;
import com.dordario.screenrecorder.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceRecoder extends Service {

    private static final String STRID_NOTIFI_RECODER = "Notification";
    private static final int ID_NOTIFI_RECODER = 10;
    /**
     * Status codes; TYPE_STOP is posted in a sticky TranferStatusRecoder when a stop is requested
     * while no recorder exists.
     */
    public static final int TYPE_RUN = 0xa0;
    public static final int TYPE_STOP = 0xa1;
    public static final int TYPE_WAIT = 0xa2;


    /**
     * Static, so it outlives a single service instance; null means no recorder, and both start
     * paths use that to decide whether to build the notification first.
     */
    static RecorderScreen recorderScreen;

    /**
     * Application context rather than the service, handed to RecorderScreen and used for
     * notification resources.
     */
    Context context;
    boolean isResume = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before registering: a sticky type 150 event is delivered during register and needs it.
        context = getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        Log.e("guojs", "createNotificationChannel----------kkkkkkkkkk");
        // Only the first start, or the first after a stop or pause, builds the notification and a
        // new recorder; later starts reuse the existing one.
        if (recorderScreen == null) {
            Log.e("guojs", "createNotificationChannel----------00000000");

            createNotificationChannel();
            recorderScreen = new RecorderScreen(context);
        }
        // Action "True" asks for a resumed recording; any other action, or the null intent the
        // system passes when it restarts a sticky service, starts with false.
        if (intent != null) {
            String action = intent.getAction();
            recorderScreen.startRecord("True".equals(action));
        } else {
            recorderScreen.startRecord(false);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Builds the notification and promotes the service to foreground; this must run before the
     * RecorderScreen is created in both start paths.
     */
    private void createNotificationChannel() {
        Log.e("guojs", "createNotificationChannel----------");
        Notification.Builder builder = new Notification.Builder(MyApplication.application.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(context, MainActivity.class); //点击后跳转的界面，可以设置跳转数据

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
        // extras instead of making a new one on each start.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT)) // 设置PendingIntent
                .setContentTitle("正在使用" + context.getResources().getString(R.string.app_name)) // 设置下拉列表里的标题
                .setSmallIcon(R.drawable.ic_launcher) // 设置状态栏内的小图标
                .setContentText("点击返回" + context.getResources().getString(R.string.app_name)) // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        /*以下是对Android 8.0的适配*/
        //普通notification适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id");
        }
        //前台服务notification适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one set on the builder, or on Android O and later the
            // notification is not shown; creating an existing channel again on later starts makes
            // no second channel.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build(); // 获取构建好的Notification
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        // stopForeground(true) in checkStopFore removes this notification.
        startForeground(110, notification);
    }


    /**
     * The flag is passed to stopRecord: false from TYPE_STOP, true from TYPE_PAUSE. The recorder
     * is dropped even when nothing was recording; below Lollipop nothing happens and the recorder
     * is kept.
     */
    private void stopRecoder(boolean isStopRecoderApp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (RecorderScreen.recording) {
                recorderScreen.stopRecord(isStopRecoderApp);
            }
            recorderScreen = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes foreground status and its notification only; any recording keeps going.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStopFore(TranferStopForeground tranferStopForeground) {
        if (tranferStopForeground != null)
            stopForeground(true);
    }

    /**
     * Sticky, so a request posted before the service exists is delivered when onCreate registers.
     * START and PAUSE always remove the sticky event; STOP removes it only when there is a
     * recorder to stop.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkStopRecoder(TranferStopRecoder stopRecoder) {
        Log.d("checkStopRecoder", "checkStopRecoder: 0000000000000");
        if (stopRecoder != null) {
            switch (stopRecoder.getType()) {
                case TranferStopRecoder.TYPE_START:
                    // Below Lollipop nothing starts, but the event is still removed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (recorderScreen == null) {
                            Log.e("guojs", "createNotificationChannel----------11111111");

                            createNotificationChannel();
                            recorderScreen = new RecorderScreen(context);
                        }
                        recorderScreen.startRecord(stopRecoder.isResume());
                    }
                    EventBus.getDefault().removeStickyEvent(stopRecoder);
                    break;
                case TranferStopRecoder.TYPE_STOP:
                    if (recorderScreen != null) {
                        stopRecoder(false);
                        EventBus.getDefault().removeStickyEvent(stopRecoder);

                    } else {
                        // With no recorder, a sticky stopped status is posted and the stop request
                        // stays sticky.
                        EventBus.getDefault().postSticky(new TranferStatusRecoder(ServiceRecoder.TYPE_STOP, false));
                    }
                    break;
                case TranferStopRecoder.TYPE_PAUSE:
                    // Removed before the null check, so a pause with no recorder is also consumed.
                    EventBus.getDefault().removeStickyEvent(stopRecoder);
                    if (recorderScreen != null) {
                        stopRecoder(true);
                    }
                    break;
            }
        }

    }

    /**
     * Needs a recorder from an earlier start; nothing here creates one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStartRecoder(TranferStartRecoder tranferStartRecoder) {
        if (tranferStartRecoder != null && tranferStartRecoder.isStart()) {
            recorderScreen.run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkClickCapture(TranferCaptureWhenRecoder tranferCaptureWhenRecoder) {
        Log.d("3333333", "checkClickCapture: ");
    }
}
