package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.model.tranfer.TranferAction;

import org.greenrobot.eventbus.EventBus;

/**
 * The four-button menu that opens beside the home button; each button posts the TranferAction
 * that MyService.checkClickViewMenu handles. The subclasses differ only in their layout.
 */
abstract class ViewMenuFour extends FrameLayout {
    public ImageView btnRecord;
    public ImageView btnHome;

    /**
     * The layout must contain btnRecord, btnHome, btnCapture and btnCamera; otherwise findViewById
     * returns null and bind throws.
     */
    ViewMenuFour(Context context, int layout) {
        super(context);
        inflate(context, layout, this);
        btnRecord = findViewById(R.id.btnRecord);
        btnHome = findViewById(R.id.btnHome);
        bind(btnRecord, TranferAction.ACTION_RECORD);
        bind(btnHome, TranferAction.ACTION_HOME);
        // Capture and camera are bound but not kept; only record and home are exposed as fields.
        bind(findViewById(R.id.btnCapture), TranferAction.ACTION_CAPTURE);
        // The camera button posts ACTION_EYE.
        bind(findViewById(R.id.btnCamera), TranferAction.ACTION_EYE);
    }

    private void bind(View button, String action) {
        // The action carries this view's context.
        button.setOnClickListener(v -> EventBus.getDefault().post(new TranferAction(action, getContext())));
    }
}
