package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.model.tranfer.TranferSizeViewClose;

import org.greenrobot.eventbus.EventBus;

/**
 * Close target shown while the home button is dragged. Its size is only known after its first
 * layout, so it is posted then for MyService to place the target.
 */
public class ViewCloseWd extends FrameLayout {
    public ViewCloseWd(Context context) {
        super(context);
        inflate(context, R.layout.widget_close, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers the event until the current layout pass ends. Only the width is sent.
        post(() -> EventBus.getDefault().post(new TranferSizeViewClose(w)));
    }
}
