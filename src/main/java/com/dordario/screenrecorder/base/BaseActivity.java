/*
 * Gives each subclass activity EventBus registration when it declares @Subscribe methods. It also
 * funnels the answers to runtime-permission requests and screen-capture consent into one
 * SuccessPermission callback. A subclass sets that callback first, then triggers the permission
 * dialog or showRequestCapture. The answer comes back through onRequestPermissionsResult or
 * onActivityResult and is forwarded with its request code. Granted capture consent is stored
 * statically before the callback runs, so the callback can already read it.
 */
package com.dordario.screenrecorder.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordario.screenrecorder.model.capture.CaptureScreen;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.view.MyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's activities: EventBus registration for subclasses with @Subscribe methods, and
 * the permission requests whose results go to requestSuccess with the codes 80 (capture before
 * recording), 81 (all permissions) and 82 (capture confirmation).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * All three codes reach the same requestSuccess, so a callback tells a permission answer (81)
     * from a capture answer (80, 82) only by this value.
     */
    public static final int REQUEST_CAPTURE_RECORD = 80;
    public static final int REQUEST_ALL_PERMISSION = 81;
    public static final int REQUEST_CAPTURE = 82;
    /**
     * Both entries must be granted for checkAllPermission to return true, and the permission
     * dialog requests both at once.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface SuccessPermission {
        void requestSuccess(int requestCode, boolean isSuccess, Intent data);
    }

    /**
     * Holds one callback at a time, so a later setSuccessPermistion replaces it. With none set,
     * results are dropped, though capture consent is still stored.
     */
    private SuccessPermission successPermission;

    protected abstract void init();

    static boolean hasSubscriber(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // isRegistered stops a second registration, which EventBus refuses with an exception.
        if (hasSubscriber(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setSuccessPermistion(SuccessPermission successPermission) {
        this.successPermission = successPermission;
    }

    public boolean checkAllPermission() {
        for (String permission : PERMISSIONS) {
            // Returns at the first permission that is not granted, so the order of PERMISSIONS
            // never changes the result.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void showDialogAllPermistion() {
        MyDialog dialog = new MyDialog(this);
        // The confirm button closes the dialog and requests both permissions; the answer arrives
        // in onRequestPermissionsResult with code 81.
        dialog.setTitleText("需要权限")
                .setContentText("录制屏幕需要录音和存储权限，请允许。")
                .setDetermineText("授权")
                .setBackOnClickListener(dialog::dismiss)
                .setDetermineOnClickListener(() -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_ALL_PERMISSION);
                })
                .show();
    }

    public void showDialogDrawPermission() {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitleText("打开悬浮窗")
                .setContentText("录制屏幕需要授权'在其他应用上层显示'。")
                .setDetermineText("授权")
                .setBackOnClickListener(dialog::dismiss)
                .setDetermineOnClickListener(() -> {
                    dialog.dismiss();
                    // The settings screen is opened with startActivity rather than for a result,
                    // so no requestSuccess call follows and the outcome is known only by checking
                    // the permission again.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                })
                .show();
    }

    public void showRequestCapture(Intent captureIntent, boolean isRecord) {
        // The answer returns to onActivityResult under code 80 when isRecord is true, and under 82
        // otherwise.
        startActivityForResult(captureIntent, isRecord ? REQUEST_CAPTURE_RECORD : REQUEST_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which Android delivers when the request is
        // interrupted; otherwise every entry must be granted, so granted plus denied gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (successPermission != null) {
            // The data argument is always null here, because permission answers carry no Intent.
            successPermission.requestSuccess(requestCode, granted, null);
        }
    }

    /**
     * A granted capture consent is kept for the recorder (80) or for screenshots (82), where
     * RecorderScreen.getItenData() and CaptureScreen.getResultData() read it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent or a missing Intent counts as refused and stores nothing.
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        if (ok && requestCode == REQUEST_CAPTURE_RECORD) {
            RecorderScreen.setItenData(data);
        } else if (ok && requestCode == REQUEST_CAPTURE) {
            CaptureScreen.setResultData(data);
        }
        if (successPermission != null) {
            // Every request code reaches the callback, including codes this class did not start,
            // and the Intent is passed along even when ok is false.
            successPermission.requestSuccess(requestCode, ok, data);
        }
    }
}
