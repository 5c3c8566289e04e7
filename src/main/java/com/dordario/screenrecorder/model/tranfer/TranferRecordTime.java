/*
 * Mutable holder of one time string, set at construction and replaceable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferRecordTime {
    String time;

    public TranferRecordTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
