/*
 * Inflates a layout with one text view and writes the countdown number into it.
 */
package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordario.screenrecorder.R;

/**
 * Full-screen countdown shown before a recording starts.
 */
public class ViewCountTime extends FrameLayout {
    private final TextView tvCountTime;

    public ViewCountTime(Context context) {
        super(context);
        inflate(context, R.layout.widget_count_time, this);
        tvCountTime = findViewById(R.id.tvCountTime);
    }

    public void setCountTime(int count) {
        // Shows the count as a plain decimal, so 3 shows as "3".
        tvCountTime.setText(String.valueOf(count));
    }
}
