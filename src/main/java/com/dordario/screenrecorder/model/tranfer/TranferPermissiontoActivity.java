package com.dordario.screenrecorder.model.tranfer;

import com.dordario.screenrecorder.base.base_interface.ISuccessRequesrPermission;

import java.util.ArrayList;

/**
 * Bundles requestCode, a list of permission names and the ISuccessRequesrPermission callback.
 * The list is stored by reference, not copied, so later changes by the sender stay visible here.
 */
public class TranferPermissiontoActivity {
    int requestCode;
    ArrayList<String> permission;
    ISuccessRequesrPermission iSuccessRequesrPermission;

    public TranferPermissiontoActivity(int requestCode, ArrayList<String> permission, ISuccessRequesrPermission iSuccessRequesrPermission) {
        this.requestCode = requestCode;
        this.permission = permission;
        this.iSuccessRequesrPermission = iSuccessRequesrPermission;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Returns the stored list itself; edits made through it change this object.
     */
    public ArrayList<String> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<String> permission) {
        this.permission = permission;
    }

    public ISuccessRequesrPermission getiSuccessRequesrPermission() {
        return iSuccessRequesrPermission;
    }

    public void setiSuccessRequesrPermission(ISuccessRequesrPermission iSuccessRequesrPermission) {
        this.iSuccessRequesrPermission = iSuccessRequesrPermission;
    }
}
