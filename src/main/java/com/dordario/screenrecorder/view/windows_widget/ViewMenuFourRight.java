/*
 * Inflates widget_menu_right into the four-button menu; ViewMenuFour wires the buttons.
 */
package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;

import com.dordario.screenrecorder.R;

public class ViewMenuFourRight extends ViewMenuFour {
    public ViewMenuFourRight(Context context) {
        super(context, R.layout.widget_menu_right);
    }
}
