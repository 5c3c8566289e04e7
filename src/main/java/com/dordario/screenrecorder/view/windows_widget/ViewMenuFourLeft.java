/*
 * Inflates widget_menu_left into the four-button menu; ViewMenuFour wires the buttons.
 */
package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;

import com.dordario.screenrecorder.R;

public class ViewMenuFourLeft extends ViewMenuFour {
    public ViewMenuFourLeft(Context context) {
        super(context, R.layout.widget_menu_left);
    }
}
