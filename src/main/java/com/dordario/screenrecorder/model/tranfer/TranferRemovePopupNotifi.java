/*
 * Mutable holder of one remove flag, set at construction and changeable later afterwards.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferRemovePopupNotifi {
    boolean remove;

    public TranferRemovePopupNotifi(boolean remove) {
        this.remove = remove;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
