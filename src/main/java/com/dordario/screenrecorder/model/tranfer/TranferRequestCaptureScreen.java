package com.dordario.screenrecorder.model.tranfer;

import android.content.Intent;

import com.dordario.screenrecorder.base.base_interface.IResnpondCapture;

/**
 * Carries an Intent, a location value and the IResnpondCapture callback. Arguments go in intent,
 * location, callback order, and none is checked, so any may be null.
 */
public class TranferRequestCaptureScreen {
    IResnpondCapture iResnpondCapture;
    Intent intent ;
    int location ;

    public TranferRequestCaptureScreen(Intent intent, int location, IResnpondCapture iResnpondCapture) {
        this.intent = intent;
        this.iResnpondCapture = iResnpondCapture;
        this.location = location;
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

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
