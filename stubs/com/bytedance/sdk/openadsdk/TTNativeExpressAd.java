// Stand-in for the CSJ (Pangle) ad SDK's TTNativeExpressAd: a placeholder banner whose close mark
// opens the dislike list (or the app's own dislike dialog) as the SDK's template does.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import standin.Ads;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private View view;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    /** One placeholder creative: there is nothing to rotate. */
    public void setSlideIntervalTime(int millis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always a landing page here, whereas the CSJ SDK reports the loaded creative's own type, such
     * as download.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo();
    }

    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    public View getExpressAdView() {
        if (view == null) {
            // The view and its render and show callbacks are made on the first call here, with no
            // separate step, whereas the CSJ SDK renders only after render() is called.
            view = Ads.banner(context, Ads.CSJ, 60, v -> listener.onAdClicked(view, getInteractionType()), v -> dislike());
            Ads.onShown(view, () -> {
                listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
                listener.onAdShow(view, getInteractionType());
            });
        }
        return view;
    }

    private void dislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        List<FilterWord> words = getDislikeInfo().getFilterWords();
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        new AlertDialog.Builder(dislikeActivity)
                .setItems(names, (d, i) -> dislikeCallback.onSelected(i, names[i], false))
                .setOnCancelListener(d -> dislikeCallback.onCancel())
                .show();
        dislikeCallback.onShow();
    }

    public void showInteractionExpressAd(Activity activity) {
        Ads.showFull(activity, Ads.CSJ, () -> listener.onAdClicked(null, getInteractionType()), () -> {
        });
        Ads.post(() -> listener.onAdShow(null, getInteractionType()));
    }
}
