/*
 * Callback receiving a success flag and the path of the saved file.
 */
package com.dordario.screenrecorder.base.base_interface;

public interface SaveImageSuccess {
    void success(boolean isSucCapture, String pathFile);
}
