/*
 * Callback receiving a permission-granted flag and the request code it answers.
 */
package com.dordario.screenrecorder.base.base_interface;

public interface ISuccessRequesrPermission {
    void onSuccsee(boolean isPermissionAllowed, int requestCode);
}
