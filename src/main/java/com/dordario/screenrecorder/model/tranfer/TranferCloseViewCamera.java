/*
 * Holds a single isClose boolean, set by the constructor and read through isClose().
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferCloseViewCamera {
    boolean isClose;

    public TranferCloseViewCamera(boolean isClose) {
        this.isClose = isClose;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
