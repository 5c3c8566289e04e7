/*
 * Mutable holder of one enable flag, set at construction and changeable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferShowWidget {
    boolean enable;

    public TranferShowWidget(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
