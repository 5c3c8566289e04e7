package com.velvolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.AppDownloadButton;
import com.huawei.hms.ads.AppDownloadButtonStyle;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.jallerel.mysdk.R;
import com.jallerel.mysdk.SDK;
import com.jallerel.mysdk.Util;
import com.jallerel.mysdk.VideoCallBack;
import com.jallerel.ui.LoadingDialog;

/**
 * Wraps the HMS Ads entry points used here: banner, rewarded video, interstitial and native. Each
 * call builds a fresh ad object, and no ad object is kept between calls.
 */
public class HwSdk {
    /**
     * HwAds.init runs once per instance, so every ad method below relies on an instance having
     * been created first.
     */
    public HwSdk(Context context) {
        HwAds.init(context);
        HwAds.setAppInstalledNotify(true);
    }

    public void loadBanner(Activity   activity, String adId, RelativeLayout adContainer) {
        BannerView bannerView = new BannerView(activity);
        bannerView.setAdId(adId);
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        // Refresh interval in seconds, so a new banner is requested every 60 seconds while the
        // view stays attached.
        bannerView.setBannerRefresh(60);
        // Call new AdParam().Builder().build() to build an ad slot parameter object, and set the parameter object as a parameter of the loadAd() method.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The view is attached before loadAd. Each call adds another BannerView to the container
        // without removing earlier ones.
        adContainer.addView(bannerView, params);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
        // The listener is set after loadAd, so an outcome delivered before this line would not be
        // logged.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The callback when an ad is loaded successfully.

            }

            @Override
            public void onAdFailed(int errorCode) {
                // The callback when an ad failed to be loaded
                log("banner onAdFailed:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                // The callback when an ad is opened.
                log("banner onAdOpened");
            }

            @Override
            public void onAdClicked() {
                // The callback when the user tapped an ad and caused the app will run background.
                log("banner onAdClicked");
            }

            @Override
            public void onAdLeave() {
                log("banner onAdLeave");
            }

            @Override
            public void onAdClosed() {
                // The callback when an ad is closed.
                log("banner onAdClosed");
            }
        });
    }
    /**
     * Loads a rewarded ad and shows it as soon as it arrives. The dialog may be null, and it is
     * dismissed on both load success and load failure.
     */
    public void loadRewardAd(Activity activity, String adId, VideoCallBack videoCallBack, LoadingDialog dialog) {

        RewardAd rewardAd = new RewardAd(activity, adId);

                // Call the loadAd() method.
                rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
                    @Override
                    public void onRewardedLoaded() { // The callback when an ad is loaded successfully.
                        log("RewardVideo loaded" );
                        // The loading dialog is closed before show, so it never covers the ad.
                        if(dialog!=null&&dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // show is posted to the UI thread because this load callback is not
                        // assumed to arrive on it.
                        activity.runOnUiThread(() ->  rewardAd.show(activity, new RewardAdStatusListener() {
                            @Override
                            public void onRewardAdClosed() {
                                // destroy runs on close, and also when the show fails.
                                rewardAd.destroy();
                                // Call the destroy() method to release the RewardAd object after the ad is closed.
                                //视频播放完成或者取消
                            }

                            @Override
                            public void onRewardAdFailedToShow(int errorCode) {
                                // Callback when the ad fails to open
                                log("video onRewardAdFailedToShow:" + errorCode);
                                rewardAd.destroy();
                                Util.showRedToast("视频播放失败，请稍后再试");
                            }

                            @Override
                            public void onRewardAdOpened() {
                                // Callback when the ad is opened.
                            }

                            @Override
                            public void onRewarded(Reward reward) {
                                //给予奖励
                                if(videoCallBack!=null) {
                                    // The reward is granted only from onRewarded. Closing the ad
                                    // early never reaches videoCallBack.
                                    videoCallBack.onVideoFinished();
                                }
                            }
                        })
                        );
                    }

                    @Override
                    public void onRewardAdFailedToLoad(int errorCode) { // The callback when an ad failed to be loaded.
                        // The errorCode field in onRewardAdFailedToLoad equals to the error code returned by the HUAWEI Ads SDK.
                        log("RewardVideo loaded fail");
                        if(dialog!=null&&dialog.isShowing()) {
                            dialog.dismiss();
                        }
                           // A show failure gets its own toast.
                           Util.showRedToast("视频加载失败，请稍后再试");
                    }
                });

// Configure the video ad playback mode.
        VideoConfiguration.Builder builder = new VideoConfiguration.Builder();
// Set the network type on which video ads auto-play.
        builder.setAutoPlayNetwork(1);
// Set whether to play video ads in mute mode.
        builder.setStartMuted(false);  // set no mute
        // The video configuration is applied after loadAd has been started, not before it.
        rewardAd.setVideoConfiguration(builder.build());
    }
    /**
     * Loads an interstitial and shows it as soon as it has loaded. Nothing is cached, so each call
     * is a full network request.
     */
    public void showInterAd(Activity activity,String adId) {
           activity.runOnUiThread(()->{
               InterstitialAd interstitialAd = new InterstitialAd(activity);
               interstitialAd.setAdId(adId);
               AdParam adParam = new AdParam.Builder().build();
               interstitialAd.loadAd(adParam);
               interstitialAd.setAdListener(new AdListener() {
                   @Override
                   public void onAdLoaded() {
                       // The callback when an ad is loaded successfully.
                       log("interAd onAdLoaded");
                       // SDK is notified before show, and only when the load succeeded.
                       SDK.getInstance().onInterShow();
                       interstitialAd.show(activity);

                   }

                   @Override
                   public void onAdFailed(int errorCode) {
                       // The callback when an ad failed to be loaded.
                       log("interAd onAdFailed:" + errorCode);
                   }

                   @Override
                   public void onAdClosed() {
                       // The callback when an ad is closed.
                       log("interAd close");
                   }

                   @Override
                   public void onAdClicked() {
                       // The callback when the user tapped an ad and caused the app will run background.
                       log("interAd onAdClicked");
                   }

                   @Override
                   public void onAdLeave() {
                       log("interAd onAdLeave");
                   }

                   @Override
                   public void onAdOpened() {
                       // The callback when an ad is opened.
                       log("interAd onAdOpened");
                   }

                   @Override
                   public void onAdImpression() {
                       log("interAd onAdImpression");
                   }
               });
           });
    }

    /**
     * Loads one native ad into adContainer, replacing whatever the container held.
     */
    public void loadNativeAd(Activity activity, String adId, RelativeLayout adContainer) {

        NativeAdConfiguration adConfiguration =
                new NativeAdConfiguration.Builder()
                        .setMediaAspect(2)
                        .setRequestMultiImages(true)
                        .setChoicesPosition(1)
                        .build();
        NativeAdLoader nativeAdLoader;
        nativeAdLoader = new NativeAdLoader.Builder(activity, adId)
                .setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Call this method when an ad is successfully loaded.
                        @SuppressLint("InflateParams") NativeView nativeView = (NativeView) activity.getLayoutInflater().inflate(getNativeBannerLayout(), null);
                        // Call this method to populate the NativeView class object.
                        initNativeAdView(activity, adContainer, nativeAd, nativeView);
                        // The old contents are cleared only after the new view is populated, so a
                        // failed population leaves the old ad in place.
                        adContainer.removeAllViews();
                        adContainer.addView(nativeView);
                        nativeAd.setDislikeAdListener(new DislikeAdListener() {
                            @Override
                            public void onAdDisliked() {
                                // A disliked ad removes only its own view, leaving any later
                                // content in place.
                                adContainer.removeView(nativeView);
                            }
                        });
                    }
                })
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    // Load failures are silently ignored, and the container keeps its previous
                    // contents.
                    @Override
                    public void onAdFailed(int errorCode) {
                    }
                })
                .setNativeAdOptions(adConfiguration)
                .build();
        nativeAdLoader.loadAd(new AdParam.Builder().build());

    }
    private int getNativeBannerLayout() {

        return R.layout.native_ad;
    }
    /**
     * Binds the ad fields to the views in native_ad. Every id looked up here must exist in that
     * layout, or the casts and calls below throw.
     */
    private void initNativeAdView(Activity activity,RelativeLayout adContainer, NativeAd nativeAd, NativeView nativeView) {

        // Initialize NativeView subviews by calling findViewById().

        log("nativeAd adSource:" + nativeAd.getAdSource()+"  title:" + nativeAd.getTitle() + " dev: " + (nativeAd.getAppInfo() != null ? nativeAd.getAppInfo().getDeveloperName() : null));
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.setMediaView(nativeView.findViewById(R.id.ad_media));
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        // Text is set only when the source is non-null. The visibility line below hides the view
        // otherwise.
        if(nativeAd.getAdSource()!=null) {
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // The close button clears the whole container, not just this ad view.
        nativeView.findViewById(R.id.btn_close).setOnClickListener(v->adContainer.removeAllViews());
        nativeView.getAdSourceView().setVisibility(nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));
        if(nativeAd.getCallToAction()!=null) {
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(nativeAd.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);
        log(" inter action type:"+nativeAd.getInteractionType());

        if(nativeAd.getAppInfo() != null) {
            setSixElements(activity,nativeView,nativeAd);
        }

        // Call this method to populate the NativeView class object.
        nativeView.setNativeAd(nativeAd);
        log(" createType:"+nativeAd.getCreativeType());
        AppDownloadButton appDownloadButton = nativeView.findViewById(R.id.app_download_btn);
        appDownloadButton.setAppDownloadButtonStyle(new MyAppDownloadStyle(activity));
        // register returns true only when the ad carries app info. The download button then
        // replaces the call-to-action view; otherwise the reverse.
        if(nativeView.register(appDownloadButton)) {
            // The current native ad contains app information.
            // Register appDownloadButton to listen to the download status and display progress.
            appDownloadButton.setVisibility(View.VISIBLE);
            appDownloadButton.refreshAppStatus();
            nativeView.getCallToActionView().setVisibility(View.GONE);
        } else{
            // The current native ad does not contain app information.
            appDownloadButton.setVisibility(View.GONE);
            nativeView.getCallToActionView().setVisibility(View.VISIBLE);
        }
    }
    /**
     * 必须信息透传：开发者名称、版本号、包大小、功能介绍、权限列表、隐私权政策
     */
    private void setSixElements(Context context,View view,  NativeAd nativeAd) {

        // get the view from your own inflated view or other ways.
        TextView mAppDeveloperView = null;
        TextView mAppVersionView = null;

        mAppDeveloperView = view.findViewById(R.id.ad_app_developer);
        mAppVersionView = view.findViewById(R.id.ad_app_version);

        mAppDeveloperView.setText(nativeAd.getAppInfo().getDeveloperName());
        // An empty version hides the whole ad_source_layout, but the version text is still set
        // below as "版本:" plus that empty value.
        if(TextUtils.isEmpty(nativeAd.getAppInfo().getVersionName())){
            view.findViewById(R.id.ad_source_layout).setVisibility(View.GONE);
        }
        mAppVersionView.setText( "版本:"+nativeAd.getAppInfo().getVersionName());

        TextView mPrivacyTextView = view.findViewById(R.id.ad_privacy);
        TextView mPmsTextView = view.findViewById(R.id.ad_permission);
        TextView mAppDetail=view.findViewById(R.id.ad_detail);
        // Each entry opens its page only on tap. Nothing is fetched up front.
        mPmsTextView.setOnClickListener(v -> {
            // 权限页需要展示权限列表
            nativeAd.getAppInfo().showPermissionPage(context);
        });
        mPrivacyTextView.setOnClickListener(v -> {
            //隐私协议
            nativeAd.getAppInfo().showPrivacyPolicy(context);
            log("show privacy");
        });
        // function introduction
        mAppDetail.setOnClickListener(v -> {
            nativeAd.showAppDetailPage(context);
        });
    }

    public void hideNative(){

    }

    final void log(String s) {
        Util.LOGI("hwads_" + s);
    }

    /**
     * Overrides only the text colour and background of the normal state, and the text colour of
     * the processing state. Other states keep the library defaults.
     */
    private static class MyAppDownloadStyle extends AppDownloadButtonStyle{

        public MyAppDownloadStyle(Context context) {
            super(context);
            // getColor(int) and getDrawable(int) are the deprecated Resources overloads without a
            // theme, so theme attributes in these resources are not resolved.
            normalStyle.setTextColor(context.getResources().getColor(R.color.white));
            normalStyle.setBackground(context.getResources().getDrawable(R.drawable.native_button_rounded_corners_shape));
            processingStyle.setTextColor(context.getResources().getColor(R.color.black));
        }
    }
}
