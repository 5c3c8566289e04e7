/*
 * Holds one isUpdate boolean, given at construction and changed only through setUpdate; the class
 * has no other state.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferUpdateEditFile {
    boolean isUpdate;

    public TranferUpdateEditFile(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
