package com.dordario.screenrecorder.model.videoTrimmer.interfaces;

import android.net.Uri;

/**
 * Outcome of HgLVideoTrimmer: getResult and onError arrive on the trimming thread.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    /**
     * Arrives on the trimming thread, so post to the main thread before touching views.
     */
    void onError(String message);
}
