/*
 * Mutable holder of one message string, set at construction and replaceable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferErrorRecoder {
    String message;

    public TranferErrorRecoder(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
