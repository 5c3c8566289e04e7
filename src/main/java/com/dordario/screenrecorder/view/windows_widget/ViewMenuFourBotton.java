/*
 * Inflates widget_menu_botton into the four-button menu; ViewMenuFour wires the buttons.
 */
package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;

import com.dordario.screenrecorder.R;

public class ViewMenuFourBotton extends ViewMenuFour {
    public ViewMenuFourBotton(Context context) {
        super(context, R.layout.widget_menu_botton);
    }
}
