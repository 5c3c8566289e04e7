/*
 * Pairs a reload flag with a media type code, storing and returning both with no further logic.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferReloadFile {
    boolean reload ;
    int typeMedia ;


    /**
     * TYPE_IMAGE and TYPE_VIDEO are the two codes defined for typeMedia, but the constructor and
     * setter accept any int.
     */
    public static final int TYPE_IMAGE = 1300;
    public static final int TYPE_VIDEO = 1301;

    public TranferReloadFile(boolean reload, int typeMedia) {
        this.reload = reload;
        this.typeMedia = typeMedia;
    }

    public int getTypeMedia() {
        return typeMedia;
    }

    public void setTypeMedia(int typeMedia) {
        this.typeMedia = typeMedia;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }
}
