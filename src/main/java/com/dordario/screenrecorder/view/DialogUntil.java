/*
 * Wraps MyDialog into a one-call confirmation dialog titled with the notify string, whose two
 * buttons forward to an OnResultClickDialog.
 */
package com.dordario.screenrecorder.view;

import android.content.Context;

import com.dordario.screenrecorder.R;

/**
 * Confirm dialog helper built on MyDialog; isOverlay shows it as an overlay window (from a service).
 */
public class DialogUntil {

    /**
     * isOverlay goes straight to MyDialog; the determine button calls onResultOk and the back
     * button calls onResultCancel, with the caller's textOk and textCancel as their labels.
     */
    public static void showDialogConfirm(Context context, String message, String textOk, String textCancel,
                                         OnResultClickDialog onResultClickDialog, boolean isOverlay) {
        new MyDialog(context, isOverlay)
                .setTitleText(context.getString(R.string.notify))
                .setContentText(message)
                .setDetermineText(textOk)
                .setCancelText(textCancel)
                .setDetermineOnClickListener(onResultClickDialog::onResultOk)
                .setBackOnClickListener(onResultClickDialog::onResultCancel)
                .show();
    }

    public interface OnResultClickDialog {
        void onResultOk();

        void onResultCancel();
    }
}
