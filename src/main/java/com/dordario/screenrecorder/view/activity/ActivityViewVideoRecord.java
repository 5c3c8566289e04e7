package com.dordario.screenrecorder.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dordario.screenrecorder.service.PreviewDialogRunnable;

/**
 * Opened by MyService when a recording is finished: runs PreviewDialogRunnable, whose preview is
 * an overlay dialog of the application, for the video in PATH_VIDEO, and closes at once.
 */
public class ActivityViewVideoRecord extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context because this activity finishes right after run returns.
        new PreviewDialogRunnable(getApplicationContext(), getIntent().getStringExtra("PATH_VIDEO")).run();
        finish();
    }
}
