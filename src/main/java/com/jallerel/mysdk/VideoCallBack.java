package com.jallerel.mysdk;

/**
 * Called once a reward video has paid out (or at once when no video is needed).
 */
public interface VideoCallBack {
    /**
     * Takes no arguments, so it signals only completion, not the outcome.
     */
    void onVideoFinished();
}
