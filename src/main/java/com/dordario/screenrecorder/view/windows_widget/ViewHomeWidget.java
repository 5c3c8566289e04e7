package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordario.screenrecorder.R;

/**
 * Floating home button. MyService shows one of its three looks: the full icon (viewShow), the
 * half-hidden icon (viewHide) or the recording time (tvTimeValue).
 */
public class ViewHomeWidget extends FrameLayout {
    /**
     * Public so MyService can switch which look shows; nothing in this class changes their
     * visibility.
     */
    public View viewShow;
    public View viewHide;
    public TextView tvTimeValue;

    public ViewHomeWidget(Context context) {
        super(context);
        inflate(context, R.layout.widget_home, this);
        viewShow = findViewById(R.id.viewShow);
        viewHide = findViewById(R.id.viewHide);
        tvTimeValue = findViewById(R.id.tvTimeValue);
    }
}
