/*
 * Reports a success flag, a file path and a type code together; the constructor takes them in that
 * order and stores each unchecked.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferSuccessMergeVideo {
    /**
     * TYPE_MERGE and TYPE_MERGE_RECODER are the two named values for typeTranfer, which is stored
     * without checking against them.
     */
    public static int TYPE_MERGE = 1290;
    public static int TYPE_MERGE_RECODER = 1291;

    boolean isSuccess ;
    String pathFile ;
    int typeTranfer;


    /**
     * The parameter isSeccess fills isSuccess, and type fills typeTranfer.
     */
    public TranferSuccessMergeVideo(boolean isSeccess, String pathFile, int type) {
        this.isSuccess = isSeccess;
        this.pathFile = pathFile;
        this.typeTranfer = type;
    }

    public int getTypeTranfer() {
        return typeTranfer;
    }

    public void setTypeTranfer(int typeTranfer) {
        this.typeTranfer = typeTranfer;
    }

    public String getPathFile() {
        return pathFile;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
