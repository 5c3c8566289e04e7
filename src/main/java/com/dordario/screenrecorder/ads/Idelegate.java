package com.dordario.screenrecorder.ads;

/**
 * Action run once the ad step before it has finished.
 */
public interface Idelegate {
    /**
     * MyAdsController always passes null and 0 here.
     */
    void callBack(Object object, int extra);
}
