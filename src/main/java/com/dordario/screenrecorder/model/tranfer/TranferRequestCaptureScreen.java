package com.dordario.screenrecorder.model.tranfer;

import android.content.Intent;

import com.dordario.screenrecorder.base.base_interface.IResnpondCapture;

/**
 * Carries an Intent, a requestCode value and the IResnpondCapture callback. Arguments go in intent,
 * requestCode, callback order, and none is checked, so any may be null.
 */
public class TranferRequestCaptureScreen {
    IResnpondCapture iResnpondCapture;
    Intent intent ;
    int requestCode ;

    public TranferRequestCaptureScreen(Intent intent, int requestCode, IResnpondCapture iResnpondCapture) {
        this.intent = intent;
        this.iResnpondCapture = iResnpondCapture;
        this.requestCode = requestCode;
    }

    public IResnpondCapture getiResnpondCapture() {
        return iResnpondCapture;
    }

    public void setiResnpondCapture(IResnpondCapture iResnpondCapture) {
        this.iResnpondCapture = iResnpondCapture;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
