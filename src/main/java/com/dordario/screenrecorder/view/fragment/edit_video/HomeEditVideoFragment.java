package com.dordario.screenrecorder.view.fragment.edit_video;

/**
 * State of the edited-videos screen, which this version does not show: isLoading is true while the
 * works tab reloads the video lists, and a TranferReloadFileEdit that arrives meanwhile is skipped.
 */
public class HomeEditVideoFragment {
    /**
     * Set and read only on the main thread, by the works tab.
     */
    public static boolean isLoading = false;
}
