/*
 * Wraps one SaveImageSuccess callback so it can be handed around as a single object; the
 * constructor and setter store it as given, null included.
 */
package com.dordario.screenrecorder.model.tranfer;

import com.dordario.screenrecorder.base.base_interface.SaveImageSuccess;

public class TranferCaptureWhenRecoder {
    SaveImageSuccess saveImageSuccess;

    public TranferCaptureWhenRecoder( SaveImageSuccess saveImageSuccess) {
        this.saveImageSuccess = saveImageSuccess;
    }

    public SaveImageSuccess getSaveImageSuccess() {
        return saveImageSuccess;
    }

    public void setSaveImageSuccess(SaveImageSuccess saveImageSuccess) {
        this.saveImageSuccess = saveImageSuccess;
    }
}
