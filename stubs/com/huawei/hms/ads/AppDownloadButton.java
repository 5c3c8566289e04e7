// Stand-in for the HUAWEI Ads SDK's AppDownloadButton: shows the placeholder app's install state.
// The placeholder app is never downloaded, so the button stays in its normal state.
package com.huawei.hms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppDownloadButton extends Button {
    private AppDownloadButtonStyle style;

    public AppDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = new AppDownloadButtonStyle(context);
    }

    public void setAppDownloadButtonStyle(AppDownloadButtonStyle style) {
        this.style = style;
    }

    public void refreshAppStatus() {
        setText("安装");
        setTextColor(style.normalStyle.textColor);
        setBackground(style.normalStyle.background);
    }
}
