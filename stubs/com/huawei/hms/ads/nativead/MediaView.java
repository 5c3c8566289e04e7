// Stand-in for the HUAWEI Ads SDK's MediaView: shows the placeholder ad's image.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.Ads;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(NativeAd.MediaContent content) {
        removeAllViews();
        addView(Ads.label(getContext(), "广告", Ads.HW), -1, -1);
    }
}
