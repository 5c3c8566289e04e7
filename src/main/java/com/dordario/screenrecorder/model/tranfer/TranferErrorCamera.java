/*
 * Mutable holder of one error flag, set at construction and changeable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferErrorCamera {
    boolean error;

    public TranferErrorCamera(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
