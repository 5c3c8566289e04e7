/*
 * Bundles a position, an update-type code and a list of video paths; each getter returns exactly
 * what was last stored.
 */
package com.dordario.screenrecorder.model.tranfer;

import java.util.ArrayList;

public class TranferUpdateListVideo {
    int location ;

    /**
     * The TYPE_UPDATE_ constants name the values meant for typeUpdate; the class does not check
     * typeUpdate against them.
     */
    public static final int TYPE_UPDATE_DELETE= 206;
    public static final int TYPE_UPDATE_VALUE= 207;
    public static final int TYPE_UPDATE_RELOAD= 208;

    int typeUpdate;
    ArrayList<String> lstPathVideo;

    public TranferUpdateListVideo(int location, int typeUpdate, ArrayList<String> lstPathVideo) {
        this.location = location;
        this.typeUpdate = typeUpdate;
        // The list is kept by reference, not copied, so changes the caller makes after
        // construction show through getLstPathVideo.
        this.lstPathVideo = lstPathVideo;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getTypeUpdate() {
        return typeUpdate;
    }

    public void setTypeUpdate(int typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public ArrayList<String> getLstPathVideo() {
        return lstPathVideo;
    }

    public void setLstPathVideo(ArrayList<String> lstPathVideo) {
        this.lstPathVideo = lstPathVideo;
    }
}
