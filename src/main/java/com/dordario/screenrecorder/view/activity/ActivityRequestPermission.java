/*
 * A short-lived activity that carries out one request for code that has no activity of its own.
 * The intent's "type" extra chooses between screen-capture consent and a runtime permission
 * request. The matching sticky event is removed from the bus, so it is used once, and its callback
 * receives the answer before the activity finishes. With no pending event the activity finishes at
 * once.
 */
package com.dordario.screenrecorder.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.dordario.screenrecorder.model.tranfer.TranferPermissiontoActivity;
import com.dordario.screenrecorder.model.tranfer.TranferRequestCaptureScreen;

import org.greenrobot.eventbus.EventBus;

/**
 * Invisible go-between for code without an activity (RecorderScreen, CaptureScreen). With extra
 * "type" 1 it starts the screen-capture intent of the sticky TranferRequestCaptureScreen,
 * otherwise it asks the permissions of the sticky TranferPermissiontoActivity; the answer goes to
 * the sender's callback, which keeps a granted capture consent, and the activity closes.
 */
public class ActivityRequestPermission extends Activity {
    private TranferPermissiontoActivity requestPermission;
    private TranferRequestCaptureScreen requestCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("type", 0) == 1) {
            // removeStickyEvent returns the event and clears it, so a later launch will not replay
            // the same request.
            requestCapture = EventBus.getDefault().removeStickyEvent(TranferRequestCaptureScreen.class);
            if (requestCapture != null) {
                startActivityForResult(requestCapture.getIntent(), requestCapture.getRequestCode());
                // Returning keeps the activity open until onActivityResult delivers the user's
                // choice.
                return;
            }
        } else {
            requestPermission = EventBus.getDefault().removeStickyEvent(TranferPermissiontoActivity.class);
            if (requestPermission != null) {
                ActivityCompat.requestPermissions(this, requestPermission.getPermission().toArray(new String[0]),
                        requestPermission.getRequestCode());
                return;
            }
        }
        // Reached only when no matching sticky event was pending.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Consent counts as given only for RESULT_OK; the request code and the result intent go
        // back unchanged.
        requestCapture.getiResnpondCapture().onRespontCapture(resultCode == RESULT_OK, requestCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as refused; otherwise every
        // entry must be granted, so GRANTED plus DENIED gives false.
        boolean allowed = grantResults.length > 0;
        for (int result : grantResults) {
            allowed &= result == PackageManager.PERMISSION_GRANTED;
        }
        requestPermission.getiSuccessRequesrPermission().onSuccsee(allowed, requestCode);
        finish();
    }
}
