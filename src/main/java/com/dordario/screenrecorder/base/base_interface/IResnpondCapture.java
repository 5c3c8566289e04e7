/*
 * Callback receiving a success flag, a request code and the result Intent.
 */
package com.dordario.screenrecorder.base.base_interface;

import android.content.Intent;

public interface IResnpondCapture {
    void onRespontCapture(boolean isOK, int requestCode, Intent data);
}
