/*
 * Mutable holder of one int size, set at construction and replaceable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferSizeViewClose {
    int size;

    public TranferSizeViewClose(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
