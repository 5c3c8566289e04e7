/*
 * Mutable holder of one show flag, set at construction and changeable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferShowFragmentEdit {
    boolean show;

    public TranferShowFragmentEdit(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
