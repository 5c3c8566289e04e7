/*
 * Builds its whole content in code: a centered vertical layout on a translucent black background,
 * holding a spinner above a white caption, inside the dialog_splash style.
 */
package com.jallerel.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallerel.mysdk.R;

/**
 * Shown while a reward video loads; the network wrappers dismiss it when the ad loads or fails.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.dialog_splash);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // These are raw pixels, not dp, so the padding looks smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        // ARGB with alpha 0xCC, which is 204 of 255, or about 80 percent opaque.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText("视频加载中...");
        tv.setTextColor(Color.WHITE);
        layout.addView(tv);
        setContentView(layout);
        // Only touches outside are ignored; the dialog stays cancelable in other ways, such as the
        // back key.
        setCanceledOnTouchOutside(false);
    }
}
