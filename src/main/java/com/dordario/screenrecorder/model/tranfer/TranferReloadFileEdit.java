/*
 * Mutable holder of one reload flag, set at construction and changeable later.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferReloadFileEdit {
    boolean reload;

    public TranferReloadFileEdit(boolean reload) {
        this.reload = reload;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }
}
