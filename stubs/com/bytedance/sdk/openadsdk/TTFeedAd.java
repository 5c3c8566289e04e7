// Stand-in for the CSJ (Pangle) ad SDK's TTFeedAd (GroMore express feed ad): a placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import standin.Ads;

public class TTFeedAd {
    private final Context context;
    private MediationExpressRenderListener listener;
    private View view;

    TTFeedAd(Context context) {
        this.context = context;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.listener = listener;
    }

    /** Renders the placeholder; its close mark hides it as the SDK's default dislike does. */
    public void render() {
        view = Ads.banner(context, Ads.CSJ, 120, v -> listener.onAdClick(), v -> ((ViewGroup) view.getParent()).removeView(view));
        Ads.onShown(view, () -> listener.onAdShow());
        Ads.post(() -> listener.onRenderSuccess(view, view.getWidth(), view.getHeight(), true));
    }

    public View getAdView() {
        return view;
    }
}
