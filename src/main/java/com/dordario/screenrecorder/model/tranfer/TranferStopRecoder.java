/*
 * Pairs a type code with an isResume flag; the fields are package-private, so callers outside the
 * package use the accessors.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferStopRecoder {
    /**
     * The TYPE_ constants name the values meant for type, which the constructor and setType store
     * unchecked.
     */
    public static final int TYPE_START = 150;
    public static final int TYPE_STOP = 151;
    public static final int TYPE_PAUSE = 152;

    boolean isResume ;
    int type;
    public TranferStopRecoder (int type, boolean isResume){
        this.type= type;
        this.isResume = isResume;
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
