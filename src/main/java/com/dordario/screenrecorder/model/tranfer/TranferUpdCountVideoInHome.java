/*
 * Carries a list-type code and a video path as one value; both are stored as passed and changeable
 * through setters.
 */
package com.dordario.screenrecorder.model.tranfer;

public class TranferUpdCountVideoInHome {
    /**
     * The four TYPE_ constants name the list types for typeListVideo; the constructor accepts any
     * int and any path, null included.
     */
    public static final int TYPE_ALL_VIDEO  = 200;
    public static final int TYPE_ORIGIN_VIDEO  = 201;
    public static final int TYPE_EDIT_VIDEO  = 202;
    public static final int TYPE_UPDATE_AFTER_RELOAD  = 203;

    int typeListVideo;
    String videoPath;

    public TranferUpdCountVideoInHome(int typeListVideo, String videoPath) {
        this.typeListVideo = typeListVideo;
        this.videoPath =videoPath;
    }

    public int getTypeListVideo() {
        return typeListVideo;
    }

    public void setTypeListVideo(int typeListVideo) {
        this.typeListVideo = typeListVideo;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
