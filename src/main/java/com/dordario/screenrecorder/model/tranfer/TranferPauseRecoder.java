/*
 * Holds one isPause boolean; the setter that changes it is named setStart.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferPauseRecoder {
    boolean isPause;

    public TranferPauseRecoder(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setStart(boolean pause) {
        isPause = pause;
    }
}
