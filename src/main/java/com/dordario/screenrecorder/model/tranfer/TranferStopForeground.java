/*
 * Holds one stoped boolean, set in the constructor and readable through isStoped.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferStopForeground {
    boolean stoped;
    public TranferStopForeground(boolean stoped){
        this.stoped = stoped;
    }

    public boolean isStoped() {
        return stoped;
    }

    public void setStoped(boolean stoped) {
        this.stoped = stoped;
    }
}
