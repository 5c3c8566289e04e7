/*
 * Wraps TTAdSdk calls for banner, interstitial, full-screen video, feed express and rewarded video
 * ads, placing ad views into caller-supplied RelativeLayouts and routing clicks, closes and
 * rewards to the shared SDK singleton and a VideoCallBack. Each load method creates a fresh
 * TTAdNative from the activity, builds an AdSlot and handles the result in an anonymous listener.
 * Rewarded video keeps state across calls: loadRewardAd stores the ad, its code id and the
 * callback in fields, and the cached callback marks it ready. showRewardVideo then plays it, and
 * closing clears it and, for preloads, requests a new one.
 */
package com.mivoria.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.jallerel.mysdk.R;
import com.jallerel.mysdk.SDK;
import com.jallerel.mysdk.Util;
import com.jallerel.mysdk.VideoCallBack;
import com.jallerel.ui.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GrowSdk {

    /**
     * Compile-time switch: while true, showMsg logs and the DEBUG-guarded calls run, including
     * SDK.onInterShow in the full-screen listener.
     */
    static final boolean DEBUG = true;
    String TAG = "GDT_Grow";
    /**
     * Code id of the last rewarded request, reused by the one-argument loadRewardAd when a
     * preloaded ad closes.
     */
    String rewardId;
    /**
     * Receives onVideoFinished at most once per play, because each listener nulls it after calling
     * it.
     */
    VideoCallBack videoCallBack;
    /**
     * The loaded rewarded ad; set on load and cleared on close or after an immediate show, so null
     * means nothing is available to play.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    boolean isInterAdReady = false;
    /**
     * Set true once the rewarded video is cached and false on close; isVideoReady needs both this
     * and a non-null ad.
     */
    boolean isVideoAdReady = false;

    /**
     * True when the display is wider than tall; set in the constructor and refreshed by
     * showFullScreenAd before it chooses an orientation.
     */
    boolean isHorizon = true;
    TTNativeExpressAd interstAd;

    /**
     * Measures the default display once so isHorizon starts with the orientation at construction
     * time, e.g. 1920x1080 pixels gives true.
     */
    public GrowSdk(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        isHorizon = outMetrics.widthPixels > outMetrics.heightPixels;
    }


    /**
     * Requests one banner sized 640x60 dp in landscape or 320x60 dp in portrait, and on success
     * replaces the container content with the ad view, centred at that size, plus a 16 dp close
     * icon in the top right corner. Load errors are only logged and the container is left as it
     * was.
     */
    public void loadBannerAd(Activity activity, String codeId, RelativeLayout container) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);

        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // A local variable, separate from the field, so a banner load never changes the
        // full-screen ad orientation.
        boolean isHorizon = outMetrics.widthPixels > outMetrics.heightPixels;
        int width = Util.dpToPx(isHorizon ? 640 : 320);
        int height = Util.dpToPx(60);
        adNative.loadBannerExpressAd(new AdSlot.Builder().
                setCodeId(codeId).
                setImageAcceptedSize(width, height).
                        build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                showMsg("csj banner load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result is ignored, leaving whatever the container already
                // showed.
                if (list == null || list.size() == 0) {


                    return;
                }
                TTNativeExpressAd ttBannerAd = list.get(0);
                // Carousel interval: 30 * 1000 = 30000 ms between banner rotations.
                ttBannerAd.setSlideIntervalTime(30 * 1000);
                // Listeners are bound before the view is fetched, so click and dislike handling is
                // in place by the time the view is attached.
                bindBannerAdListener(activity, ttBannerAd, container);

                View expressAdView = ttBannerAd.getExpressAdView();
                if (expressAdView != null && container != null) {

                    expressAdView.setBackgroundColor(Color.WHITE);

                    // Clearing first keeps at most one banner and one close icon in the container
                    // across repeated loads.
                    container.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The MATCH_PARENT and WRAP_CONTENT given to the constructor are overridden by
                    // the computed pixel size.
                    params.width = width;
                    params.height = height;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(Util.dpToPx(16), Util.dpToPx(16));
                    lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // The ad view is added before the close icon, so the icon is drawn on top
                    // where they overlap.
                    container.addView(expressAdView, params);

                    ImageView imageView = new ImageView(activity);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close icon hides the whole container with GONE; a later load
                            // puts views back but does not set the container visible again.
                            container.removeAllViews();
                            container.setVisibility(View.GONE);
                        }
                    };
                    imageView.setOnClickListener(onClickListener);
                    imageView.setImageResource(R.drawable.close);
                    imageView.setAlpha(0.7f);
                    // A generated id gives the icon an id unique within the view hierarchy.
                    imageView.setId(View.generateViewId());
                    container.addView(imageView, lpClose);
                }

            }
        });
    }

    /**
     * Hooks click, show and render events of one banner, then attaches dislike handling with the
     * template's default style.
     */
    private void bindBannerAdListener(Activity activity, TTNativeExpressAd ttBannerAd, RelativeLayout container) {
        ttBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            // Per-listener flag so only the first click after each show is reported to
            // SDK.onBannerClick; onAdShow resets it.
            boolean hasClicked = false;
            @Override
            public void onAdClicked(View view, int type) {
                if (DEBUG) showMsg("Banner 广告被点击");
                if (!hasClicked) {
                    hasClicked = true;
                    // When onBannerClick(true) returns true the banner views are removed, but the
                    // container itself stays visible.
                    if (SDK.getInstance().onBannerClick(true)) {
                        showMsg("csj Banner 广告被阻断");
                        container.removeAllViews();
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                hasClicked = false; // 允许再次点击
                if (DEBUG) showMsg("Banner 广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (DEBUG) showMsg("Banner render fail:" + msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (DEBUG) showMsg("Banner 渲染成功");
            }
        });
        //dislike设置
        bindDislike(activity, ttBannerAd, false, container, true);
        if (ttBannerAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
    }

    /**
     * 设置广告的不喜欢
     *
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(Activity activity, TTNativeExpressAd ad, boolean customStyle, RelativeLayout bannerContainer, boolean isBanner) {
        // With customStyle, a DislikeDialog is built from the ad's filter words, and the method
        // returns early with no dislike set when there are none; otherwise the template's own
        // dislike popup is used. Either path clears the container and tells the SDK whether a
        // banner or a native ad closed.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    if (isBanner)
                        SDK.getInstance().onBannerClose();
                    else SDK.getInstance().onNativeClose();
                    // On this path the SDK is notified before the views are removed; the default
                    // path removes first.
                    bannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Records the chosen reason as an event named dislike_select; "" + value turns a
                // null value into the text "null".
                MobclickAgent.onEvent(activity, "dislike_select", "" + value);
                bannerContainer.removeAllViews();

                if (isBanner)
                    SDK.getInstance().onBannerClose();
                else SDK.getInstance().onNativeClose();


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }

    /**
     * Posts the show to the UI thread and returns the ready flag read at call time, so true means
     * a show was requested, not that it has appeared; the posted code checks the flag and a
     * non-null ad again when it runs.
     */
    public boolean showInterAd(Activity activity) {
        activity.runOnUiThread(() -> {
            Util.LOGI("isInterAdReady:" + isInterAdReady);
            if (isInterAdReady) {
                if (interstAd != null) {
                    interstAd.showInteractionExpressAd(activity);
                }
            }
        });
        return isInterAdReady;
    }

    /**
     * Loads and shows in one step: the ad plays as soon as the cached callback carrying it
     * arrives, and nothing is stored for later. Orientation follows the current display and the
     * express size is fixed at 500x500.
     */
    public void showFullScreenAd(Activity activity, String codeId) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Writes the shared field, so the latest full-screen call decides isHorizon.
        isHorizon = outMetrics.widthPixels > outMetrics.heightPixels;
        //创建全屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setOrientation(isHorizon ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL)
                .setExpressViewAcceptedSize(500, 500)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {


                showMsg("fullAd load error : " + code + ", " + message);

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                showMsg("fullAd loaded!");
                // Listeners are attached on load, before the cached callback plays the ad.
                bindFullAdListener(ad);

            }

            @Override
            public void onFullScreenVideoCached() {

                showMsg("fullAd cached--0!");

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                showMsg("fullAd cached-show-1!");
                // The null third argument passes no custom scene name.
                ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);
            }
        });
    }

    private void bindFullAdListener(TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            // Only the first bar click is passed to onInterClick; unlike the banner the flag is
            // never reset, and each load creates a new listener with its own flag.
            boolean hasClicked = false;
            @Override
            public void onAdShow() {
                if (DEBUG) SDK.getInstance().onInterShow();
                if (DEBUG) showMsg("FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
                if (DEBUG) showMsg("FullVideoAd bar click");
                if (!hasClicked) {
                    hasClicked = true;
                    if (SDK.getInstance().onInterClick(true)) {
                        showMsg("csj interAd 已阻断");
                    }
                }
            }

            @Override
            public void onAdClose() {
                if (DEBUG) showMsg("FullVideoAd close");
            }

            @Override
            public void onVideoComplete() {
                if (DEBUG) showMsg("FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
                if (DEBUG) showMsg("FullVideoAd skipped");
            }
        });
    }

    /**
     * Requests up to three feed ads but renders only the first, adding its view once rendering
     * succeeds. Width is screen pixels converted to dp, minus 20, then back to pixels, e.g. 1080
     * px at density 3 gives 360 dp, 340 dp, 1020 px; height 0 lets the height follow the width.
     */
    public void loadExpressAd(Activity activity, String codeId, RelativeLayout expressContainer) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        int width = 0;//未指定高度时 高度适应宽度传0
        int pxW = activity.getResources().getDisplayMetrics().widthPixels;
        pxW = Util.pxToDp(pxW) - 10;
        pxW = pxW - 10;
        width = Util.dpToPx(pxW);

        // The container is emptied before the request, so it stays blank after an error or an
        // empty result.
        expressContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(3)// 请求广告数量为1到3条 通过回调告诉广告数量
                .setImageAcceptedSize(width, 0)// 此处单位是像素px,高度传0表示自适应
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            // Holds the chosen ad so the render listener can fetch its view.
            TTFeedAd mTTAd;

            @Override
            public void onError(int code, String message) {

                showMsg("expressAd load error : " + code + ", " + message);
                expressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads == null || ads.size() == 0) {

                    return;
                }

                mTTAd = ads.get(0); // get First
                mTTAd.setExpressRenderListener(new MediationExpressRenderListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                        showMsg("nativeAd  渲染成功");
                        if (mTTAd != null) {
                            // Clearing before adding keeps a single ad view even if rendering
                            // succeeds more than once.
                            expressContainer.removeAllViews();
                            expressContainer.addView(mTTAd.getAdView());
                        }

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        showMsg("nativeAd  渲染失败:" + msg + " code:" + code);
                    }

                    @Override
                    public void onAdClick() {
                        showMsg("nativeAd  click");
                    }

                    @Override
                    public void onAdShow() {
                        showMsg("nativeAd  show");
                    }
                });



                // render() only starts rendering; the view is added later, in onRenderSuccess.
                mTTAd.render();
            }
        });

    }


    /**
     * Needs both a stored ad and the cached flag, so an ad that has loaded but not finished
     * caching reports false.
     */
    public boolean isVideoReady() {
        return mttRewardVideoAd != null && isVideoAdReady;
    }

    /**
     * Replaces the callback even when no ad is stored; then nothing plays and the new callback
     * waits for a later ad.
     */
    public void showRewardVideo(Activity activity, VideoCallBack callBack) {
        videoCallBack = callBack;
        activity.runOnUiThread(() -> {

            if (mttRewardVideoAd != null) {
                //在获取到广告后展示
                mttRewardVideoAd.showRewardVideoAd(activity);
            }
        });
    }


    /**
     * Loads a vertical rewarded video. With isShow true the ad plays as soon as its video is
     * cached and the field is then cleared; with isShow false it is kept for showRewardVideo and a
     * new one is requested after each close. A showing loading dialog is dismissed on cache or on
     * error, and only an error with a showing dialog raises the failure toast.
     */
    public void loadRewardAd(Activity activity, String codeId, VideoCallBack callBack, LoadingDialog loadDialog, boolean isShow) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Overwrites the callback and code id, so a new load replaces any callback pending from an
        // earlier request.
        videoCallBack = callBack;
        rewardId = codeId;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                showMsg(message);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                    Util.showRedToast("视频加载失败，请检查网络");
                }
            }

            @Override
            public void onRewardVideoCached() {
                showMsg("rewardVideoAd video cached");
                // Set even when isShow will play and clear the ad at once.
                isVideoAdReady = true;

                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }

                // Checks the ad before posting, so nothing is scheduled if no load callback has
                // stored one yet.
                if (isShow && mttRewardVideoAd != null) {
                    activity.runOnUiThread(() -> {

                        if (mttRewardVideoAd != null) {
                            //在获取到广告后展示
                            mttRewardVideoAd.showRewardVideoAd(activity);
                            // Cleared after showing so isVideoReady reports false and a later
                            // showRewardVideo does not replay this ad.
                            mttRewardVideoAd = null;
                        }
                    });
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                isVideoAdReady = true;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                showMsg("rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Only the first bar click on this ad is passed to onRewardClick; the flag is
                    // never reset, and each load creates a new listener.
                    boolean hasClicked = false;
                    @Override
                    public void onAdShow() {
                        if (DEBUG) showMsg("rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (DEBUG) showMsg("rewardVideoAd bar click");
                        if (!hasClicked) {
                            hasClicked = true;
                            if (SDK.getInstance().onRewardClick(true)) {
                                showMsg("csj rewardVideoAd 已阻断");
                            }
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (DEBUG) showMsg("rewardVideoAd close");
                        // Closing resets readiness and drops the ad, so isVideoReady is false
                        // until the next load caches.
                        isVideoAdReady = false;

                        mttRewardVideoAd = null;
                        // Only preloaded ads chain a new request with the stored code id; the
                        // one-argument overload carries the current callback across.
                        if (!isShow)
                            loadRewardAd(rewardId);
                    }

                    @Override
                    public void onVideoComplete() {
                        if (DEBUG) showMsg("rewardVideoAd complete");
                        // Completion and a valid reward both call onVideoFinished; nulling the
                        // callback makes whichever arrives first the only call, e.g. a fully
                        // watched video reports on completion and the later reward does nothing.
                        if (videoCallBack != null) {
                            videoCallBack.onVideoFinished();
                            videoCallBack = null;
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (DEBUG) showMsg("rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                        if (DEBUG) showMsg("verify:" + verify + " amount:" + amount + " name:" + name);
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        if (DEBUG) showMsg("rewardVideoAd arrived: valid:" + isRewardValid);
                        // An invalid reward never calls back, though completion may already have.
                        if (videoCallBack != null && isRewardValid) {
                            videoCallBack.onVideoFinished();
                            videoCallBack = null;
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (DEBUG) showMsg("rewardVideoAd has onSkippedVideo");
                    }

                });

            }
        });

    }

    /**
     * Reloads with no activity, no dialog and no immediate show, reusing the current callback.
     */
    public void loadRewardAd(String codeId) {
        loadRewardAd(null, codeId, videoCallBack, null, false);
    }

    /**
     * Logs at info level under the GDT_Grow tag only while DEBUG is true.
     */
    private void showMsg(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

}
