package com.dordario.screenrecorder.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jallerel.ui.CommonDialog;

/**
 * Feedback screen: shows the feedback form of CommonDialog and closes when the form does.
 */
public class AdviseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismissing the form finishes the activity, so no empty screen is left behind.
        new CommonDialog(this).showFeedBack().getDialog().setOnDismissListener(dialog -> finish());
    }
}
