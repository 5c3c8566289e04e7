package com.dordario.screenrecorder.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Single-choice dialog: a title and radio items with one preselected; a tap on an item calls
 * onClick(dialog, index), which the caller overrides.
 */
public abstract class BaseDialogRadiobox implements DialogInterface.OnClickListener {
    private final AlertDialog dialog;

    public BaseDialogRadiobox(Context context, String title, String[] items, int checkedItem) {
        // A tap does not close the dialog; dismissing it is left to the onClick override. A
        // checkedItem of -1 preselects nothing.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, this)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
