/*
 * Shows the screenshot just captured and turns each of its three buttons into a TranferAction
 * event on the default EventBus. Save and delete close the screen right after posting. Share posts
 * with this activity attached and keeps the screen open.
 */
package com.dordario.screenrecorder.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseActivity;
import com.dordario.screenrecorder.model.tranfer.TranferAction;
import com.dordario.screenrecorder.service.MyService;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the screenshot just taken (MyService.mFileCapture); save, share and delete go to MyService
 * as the menu's capture actions.
 */
public class ActivityFinishCapture extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_capture);
        init();
    }

    @Override
    protected void init() {
        ImageView imgFinishCapture = findViewById(R.id.imgFinishCapture);
        // The file at MyService.mFileCapture is decoded once, when the screen is built; the image
        // is not reloaded later.
        imgFinishCapture.setImageBitmap(BitmapFactory.decodeFile(MyService.mFileCapture));
        findViewById(R.id.btnSaveCapture).setOnClickListener(this);
        findViewById(R.id.btnShareCapture).setOnClickListener(this);
        findViewById(R.id.btnDeleteCapture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveCapture:
                EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_SAVE));
                finish();
                break;
            case R.id.btnShareCapture:
                // This activity is passed along with the share action, and unlike the other two
                // buttons the screen does not finish.
                EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_SHARE, this));
                break;
            case R.id.btnDeleteCapture:
                // The delete button posts ACTION_CLOSE, not a separate delete action.
                EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_CLOSE));
                finish();
                break;
        }
    }
}
