package com.dordario.screenrecorder.model.tranfer;

/**
 * Posted when a recording starts (start true), or with the path of a finished recording whose
 * preview could not be shown over other apps (start false).
 */
public class TranferStartRecoder {
    boolean start;
    String pathFile;

    public TranferStartRecoder(boolean start) {
        this.start = start;
    }

    /**
     * Leaves start false, and the boolean constructor leaves pathFile null; that is how the two
     * kinds differ.
     */
    public TranferStartRecoder(String pathFile) {
        this.pathFile = pathFile;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public String getPathFile() {
        return pathFile;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }
}
