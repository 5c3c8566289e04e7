package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.dordario.screenrecorder.R;

/**
 * Full-screen backdrop behind an open menu; a touch on layoutFrame closes the menu.
 */
public class ViewFrame extends LinearLayout {
    /**
     * Only inflates widget_frame; no listener is set in this class.
     */
    public ViewFrame(Context context) {
        super(context);
        inflate(context, R.layout.widget_frame, this);
    }
}
