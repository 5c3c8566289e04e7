/*
 * Holds one isRemoveView boolean, fixed at construction and changeable only through setRemoveView;
 * the class does nothing with it itself.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferShowDialogPermisstion {
    boolean isRemoveView;

    public TranferShowDialogPermisstion(boolean isRemoveView) {
        this.isRemoveView = isRemoveView;
    }

    public boolean isRemoveView() {
        return isRemoveView;
    }

    public void setRemoveView(boolean removeView) {
        isRemoveView = removeView;
    }
}
