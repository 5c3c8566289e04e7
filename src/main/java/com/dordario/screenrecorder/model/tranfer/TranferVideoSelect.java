/*
 * Bundles a position, a show flag, a count and a list of strings; nothing in the class ties count
 * to the size of the list.
 */
package com.dordario.screenrecorder.model.tranfer;

import java.util.ArrayList;

public class TranferVideoSelect {
    int location ;
    /**
     * The false initializer is always overwritten, since the only constructor assigns isShow.
     */
    boolean isShow= false;
    int count;
    ArrayList<String> lstVideo;

    public TranferVideoSelect(int location, boolean isShow, int count, ArrayList<String> lstVideo) {
        this.isShow = isShow;
        this.location = location;
        this.count = count;
        // lstVideo is stored by reference, so edits made through getLstVideo or by the caller
        // change the same list.
        this.lstVideo = lstVideo;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<String> getLstVideo() {
        return lstVideo;
    }

    public void setLstVideo(ArrayList<String> lstVideo) {
        this.lstVideo = lstVideo;
    }
}
