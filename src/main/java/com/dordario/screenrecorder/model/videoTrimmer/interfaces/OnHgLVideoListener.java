/*
 * Callback a listener implements to hear that a video is prepared.
 */
package com.dordario.screenrecorder.model.videoTrimmer.interfaces;

public interface OnHgLVideoListener {
    void onVideoPrepared();
}
