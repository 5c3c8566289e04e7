// Stand-in for the HUAWEI Ads SDK's AppDownloadButtonStyle: text colour and background per state.
package com.huawei.hms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class AppDownloadButtonStyle {
    public static class Style {
        int textColor;
        Drawable background;

        Style(int textColor, int background) {
            this.textColor = textColor;
            this.background = new ColorDrawable(background);
        }

        public void setTextColor(int color) {
            textColor = color;
        }

        public void setBackground(Drawable drawable) {
            background = drawable;
        }
    }

    protected Style normalStyle = new Style(Color.WHITE, 0xFFE53935);
    protected Style processingStyle = new Style(Color.BLACK, Color.LTGRAY);

    public AppDownloadButtonStyle(Context context) {
    }
}
