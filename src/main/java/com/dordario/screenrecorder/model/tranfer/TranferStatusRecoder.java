/*
 * Pairs a status code with an isPause flag, both readable and writable through accessors.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferStatusRecoder {
    boolean isPause;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * The STATUS_ constants are the named values for status; nothing here restricts status to
     * them.
     */
    public static final int STATUS_START = 160;
    public static final int STATUS_STOP = 161;
    public static final int STATUS_PAUSE = 162;
    int status ;

    public TranferStatusRecoder(int status, boolean isPause) {
        this.status = status;
        this.isPause = isPause;
    }
    /**
     * This constructor leaves isPause at the Java default of false.
     */
    public TranferStatusRecoder(int status) {
        this.status = status;

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
