// Stand-in for the HUAWEI Ads SDK's NativeView: holds a native ad's views; once the ad is set it
// adds the ad-choices close mark (reports a dislike), reports clicks and the impression.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AppDownloadButton;

import standin.Ads;

public class NativeView extends FrameLayout {
    private View titleView;
    private MediaView mediaView;
    private View adSourceView;
    private View callToActionView;
    private NativeAd ad;

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setAdSourceView(View view) {
        adSourceView = view;
    }

    public View getAdSourceView() {
        return adSourceView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setNativeAd(NativeAd ad) {
        this.ad = ad;
        OnClickListener click = v -> ad.listener.onAdClicked();
        titleView.setOnClickListener(click);
        mediaView.setOnClickListener(click);
        callToActionView.setOnClickListener(click);
        TextView choices = Ads.label(getContext(), "×", 0x66000000);
        choices.setOnClickListener(v -> ad.dislikeListener.onAdDisliked());
        addView(choices, new LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        Ads.onShown(this, ad.listener::onAdImpression);
    }

    /** True when the ad set carries an app to download, as the placeholder ad always does. */
    public boolean register(AppDownloadButton button) {
        return ad != null;
    }
}
