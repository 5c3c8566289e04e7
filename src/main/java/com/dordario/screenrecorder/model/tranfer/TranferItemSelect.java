/*
 * Plain mutable holder pairing a reload callback with an int position. The getters and setters
 * read and replace the two fields, and neither value is checked for null or range.
 */
package com.dordario.screenrecorder.model.tranfer;

import com.dordario.screenrecorder.base.base_interface.IReloadFileDelete;

/**
 * Carries the list's delete callback and the chosen position to the player screen.
 */
public class TranferItemSelect {
    IReloadFileDelete iReloadFileDelete;
    int position;

    public TranferItemSelect(IReloadFileDelete iReloadFileDelete, int position) {
        this.iReloadFileDelete = iReloadFileDelete;
        this.position = position;
    }

    public IReloadFileDelete getiReloadFileDelete() {
        return iReloadFileDelete;
    }

    public void setiReloadFileDelete(IReloadFileDelete iReloadFileDelete) {
        this.iReloadFileDelete = iReloadFileDelete;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
