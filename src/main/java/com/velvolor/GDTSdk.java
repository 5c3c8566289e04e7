/*
 * Wraps the GDTAdSdk ad library for one context: the constructor applies global settings and
 * starts the library asynchronously, then banner, interstitial and rewarded video ads are each
 * created, loaded and shown through their own methods. Each ad type has an inner listener class
 * that logs callbacks, reports the first click per ad to SDK.getInstance(), and updates readiness
 * flags held in this object. Rewarded video keeps a single RewardVideoAD plus the videoAdLoaded
 * and videoCached flags, so loadRewardAd must run and its video must be cached before showRewardAd
 * will display anything. Interstitials share the one iad field, which each interstitial load
 * method replaces.
 */
package com.velvolor;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.jallerel.mysdk.Config;
import com.jallerel.mysdk.SDK;
import com.jallerel.mysdk.Util;
import com.jallerel.mysdk.VideoCallBack;
import com.jallerel.ui.LoadingDialog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GDTSdk {

    Context mContext;
    /**
     * Banner height in pixels for 50 density-independent units, computed once in the constructor.
     */
    int bannerHeight;
    UnifiedInterstitialAD iad;

    String rewardId;

    RewardVideoAD rewardVideoAD;

    /**
     * Set and cleared only by the listener created in loadInterAd; showInterAD checks
     * iad.isValid() instead of these flags.
     */
    boolean isInterAdReady = false;
    boolean isInterVideoAdReady = false;
    /**
     * Both reward flags are reset by every loadRewardAd and on close; videoCached alone gates
     * showRewardAd and isVideoReady.
     */
    boolean videoAdLoaded = false;
    boolean videoCached = false;

    /**
     * Static, so it reflects a successful start from any instance; it stays false if start fails.
     */
    public static boolean hasInited;

    /**
     * Gates all showMsg logging.
     */
    boolean DEBUG = true;

    /**
     * Receives onVideoFinished from the reward listener; loadRewardAd and showRewardAd both
     * overwrite it, so the latest call's callback wins.
     */
    VideoCallBack videoCallBack ;

    public GDTSdk(Context context){
        mContext = context;
        // Global settings are applied before the library is initialized and started.
        GlobalSetting.setChannel(getChannel());
        HashMap<String,Boolean> map = new HashMap<>();
        map.put("hieib",false);
        GlobalSetting.setConvOptimizeInfo(map);
        GlobalSetting.setEnableCollectAppInstallStatus(false);
        GDTAdSdk.initWithoutStart(mContext, Config.GDT_APP_ID);
        // start reports through this listener, so the constructor can return before hasInited
        // becomes true.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess(){
                showMsg("GDTAdSdk init success!");
                hasInited = true;
            }

            @Override
            public void onStartFailed(Exception e) {
                showMsg("gdt onStartFailed:" +e.toString());
            }
        });
        // The cast truncates, e.g. density 2.75 gives 137.5 and then 137.
        bannerHeight = (int) (mContext.getResources().getDisplayMetrics().density*50);

    }

    /**
     * 广点通渠道ID
     * @return （8=华为、10=小米、6=OPPO、7=VIVO）
     */
    public int getChannel(){
        // Matching is exact and case-sensitive, so any other spelling falls through to 999; a null
        // channel would throw on equals.
        String channel = SDK.getInstance().getChannel();
        int code = 999;
        if (channel.equals("huawei")){
            code = 8;
        }else if (channel.equals("xiaomi")){
            code = 10;
        }else if (channel.equals("oppo")){
            code = 6;
        }else if (channel.equals("vivo")){
            code = 7;
        }
        return code;
    }

    /**
     * Each call adds another banner view without removing earlier ones; the listener clears the
     * whole layout on close or on a blocked click.
     */
    public void loadBanner(final Activity activity, final String posId, final RelativeLayout relativeLayout){
        UnifiedBannerView bannerView = new UnifiedBannerView(activity,posId,new BannerADListener(relativeLayout));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);//在父窗口居中
        relativeLayout.addView(bannerView,lp);
        bannerView.loadAD();
    }

    public void loadRewardAd(final String posId){
        // Preload with no callback, dialog or auto-show; the activity is only read when autoShow
        // is set, so null is allowed here.
        loadRewardAd(null,posId,null,null,false);
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardAd(Activity activity, final String rewardId, VideoCallBack callBack, LoadingDialog dialog, boolean autoShow) {
        // Replaces any previous ad and listener; the flags are reset before loadAD so a cached
        // state from the old ad cannot let showRewardAd display the new, uncached one.
        this.rewardId = rewardId;
        videoCallBack = callBack;
        // Built with mContext rather than the activity, so a preload needs no activity.
        rewardVideoAD = new RewardVideoAD(mContext, this.rewardId, new GDTRewardVideoADListener(activity,dialog,autoShow));
        videoAdLoaded=false;
        videoCached=false;
        rewardVideoAD.loadAD();
    }

    public void loadInterAd(Activity activity, String posId){
        showMsg("load interAd");
        // This listener keeps the interstitial reloaded: on close it reapplies options, reloads
        // the same iad and clears both readiness flags.
        iad = new UnifiedInterstitialAD(activity, posId, new InterstitialADListener(){

            @Override
            public void onADReceive() {
                Util.LOGI("inter Ad Receive");
                isInterAdReady = true;
                super.onADReceive();
            }

            @Override
            public void onVideoCached() {
                Util.LOGI("inter Video Ad Receive");
                isInterVideoAdReady = true;
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                setVideoOption(iad);
                iad.loadAD();
                isInterAdReady = false;
                isInterVideoAdReady = false;
            }
        });
        setVideoOption(iad);
        iad.loadAD();

    }

    /**
     * Base listener that logs each callback; the subclasses in loadInterAd and showInterAd call
     * super for receive and close.
     */
    class InterstitialADListener implements UnifiedInterstitialADListener{

        /**
         * hasClicked is cleared for each received interstitial, so SDK.onInterClick is reported
         * only once for each loaded interstitial.
         */
        boolean hasClicked = false;
        @Override
        public void onADReceive() {
            hasClicked = false;
            showMsg("广告加载成功 ！ ");

        }

        @Override
        public void onNoAD(AdError adError) {
            String log = String.format(Locale.getDefault(), "inter onNoAD, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            showMsg(log);
        }

        @Override
        public void onADOpened() {
            // Each opened interstitial is reported to SDK before logging.
            SDK.getInstance().onInterShow();
            showMsg("onInterADOpened");
        }

        @Override
        public void onADExposure() {
            showMsg("onInterADExposure");
        }

        @Override
        public void onADClicked() {
            showMsg("onInterADClicked");
            if(!hasClicked){
                hasClicked = true;
                // Only the first click per received ad reaches SDK; a true result is only logged
                // as blocked.
                if(SDK.getInstance().onInterClick(false)){
                    showMsg("gdt interAd 已阻断");
                }
            }
        }

        @Override
        public void onADLeftApplication() {
            showMsg("onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            showMsg("onInterADClosed");
        }

        @Override
        public void onRenderSuccess() {
            showMsg("onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            showMsg("onRenderFail");
        }

        @Override
        public void onVideoCached() {
        }
    }

    /**
     * 设置广告的视频策略
     */
    private void setVideoOption(UnifiedInterstitialAD iad) {
        iad.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(true) // 【可选】 自动播放视频时是否静音
                .setAutoPlayPolicy(1) // 自动播放策略
                .setDetailPageMuted(false) // 【可选】 视频详情页面是否静音
                .build()
        );
        // 【可选】 最小视频播放时间
        iad.setMinVideoDuration(15);
        // 【可选】 最大视频播放时间
        iad.setMaxVideoDuration(30);

    }

    /**
     * The return value is computed on the calling thread while show runs later on the UI thread,
     * so validity is checked again there.
     */
    public boolean showInterAD(Activity activity){
        activity.runOnUiThread(() -> {
            if(iad!=null&&iad.isValid()){
                iad.show();
            }
        });
        return iad!=null&&iad.isValid();
    }


    /**
     * Discards any current interstitial, including one prepared by loadInterAd, then loads a new
     * one that shows itself on receipt and is destroyed and nulled on close.
     */
    public void showInterAd(Activity activity, String posId) {
        if(iad!=null){
            iad.close();
            iad.destroy();
            iad =null;
        }
        if(iad==null){
            iad = new UnifiedInterstitialAD(activity,posId,new InterstitialADListener(){
                @Override
                public void onADReceive() {
                    super.onADReceive();
                    iad.show();
                }

                @Override
                public void onADClosed() {
                    super.onADClosed();
                    // iad may already be null or replaced if showInterAd ran again before this
                    // close arrived.
                    if(iad!=null){
                        iad.close();
                        iad.destroy();
                        iad =null;
                    }
                }
            });
        }
        setVideoOption(iad);
        iad.loadAD();
    }


    class BannerADListener implements UnifiedBannerADListener {
        /**
         * Reset on each exposure, so SDK gets at most one banner click report per exposure.
         */
        boolean hasClicked = false;
        RelativeLayout relativeLayout;

        public BannerADListener (RelativeLayout relativeLayout){
            this.relativeLayout = relativeLayout;
        }
        @Override // 当拉取广告失败时，会回调
        public void onNoAD(AdError error) {
            String log = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                    error.getErrorCode(), error.getErrorMsg());
            showMsg(log);
        }

        @Override// 当拉取广告成功时，会回调
        public void onADReceive() {
            showMsg("onBanerReceive");
        }

        @Override // 当广告展示出来时，会回调
        public void onADExposure() {
            hasClicked = false;
            showMsg("onBanerExposure");
        }

        @Override // 当 SDK 关闭广告时，会回调
        public void onADClosed() {
            // Closing reports to SDK and then empties the whole layout, including any other
            // banners added to it.
            SDK.getInstance().onBannerClose();
            showMsg("onBanerClosed");
            if(relativeLayout!=null){
                relativeLayout.removeAllViews();
            }
        }

        @Override // 当广告被点击时，会回调
        public void onADClicked() {
            showMsg("onBanerClicked");
            if(!hasClicked){
                hasClicked = true;
                // A blocked click removes every view from the banner layout.
                if(SDK.getInstance().onBannerClick(false)){
                    showMsg("csj Banner 广告被阻断");
                    if(relativeLayout!=null){
                        relativeLayout.removeAllViews();
                    }
                }
            }
        }

        @Override // 当广告离开应用时，会回调
        public void onADLeftApplication() {
            showMsg("onBanerLeftApplication");
        }

    }

    /**
     * One listener per loadRewardAd call, holding that call's activity, dialog and auto-show
     * choice; hasClicked is never reset, so each loaded ad reports at most one click.
     */
    class GDTRewardVideoADListener implements RewardVideoADListener {
        Activity activity;
        LoadingDialog dialog;
        boolean isShowWhenLoaded = false;
        boolean hasClicked = false;
        public GDTRewardVideoADListener(Activity activity, LoadingDialog dialog,boolean autoShow) {
            this.activity = activity;
            this.dialog = dialog;
            isShowWhenLoaded = autoShow;
        }

        @Override
        public void onADLoad() {
            videoAdLoaded=true;
            showMsg("load ad success !");
            // The loading dialog is dismissed on load, whether or not the video is cached yet.
            if(dialog!=null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
            // Auto-show fires on load and does not wait for videoCached; activity must be non-null
            // here or this throws.
            if(isShowWhenLoaded){
                activity.runOnUiThread(()->{
                    rewardVideoAD.showAD();
                });
            }
        }

        @Override
        public void onVideoCached() {
            videoCached=true;
            showMsg("onVideoCached");
        }

        @Override
        public void onADShow() {
            showMsg("onVideoADShow");
        }

        @Override
        public void onADExpose() {
            showMsg("onVideoADExpose");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            showMsg("onReward");
            // Reads the field, so the callback from the latest loadRewardAd or showRewardAd call
            // receives the reward.
            if(videoCallBack!=null){
                videoCallBack.onVideoFinished();
            }
        }
        
        @Override
        public void onADClick() {
            showMsg("onADClick");
            if(!hasClicked){
                hasClicked = true;
                if(SDK.getInstance().onRewardClick(false)){
                    showMsg("gdt rewardAd 已阻断");
                }
            }
        }

        @Override
        public void onVideoComplete() {
            showMsg("onVideoComplete");
        }

        @Override
        public void onADClose() {
            showMsg("onADClose");
            videoAdLoaded=false;
            videoCached = false;
            // 非自动展示时预加载下一条
            if(!isShowWhenLoaded){
               loadRewardAd(rewardId);
            }

        }

        @Override
        public void onError(AdError adError) {
            String log = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            showMsg(log);

            // The failure toast appears only while a loading dialog is showing; preloads without a
            // dialog just log the error.
            if(dialog!=null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                    Util.showRedToast("视频加载失败，请检查网络");
                }
            }
        }

    }

    /**
     * Reports the cached state, not merely loaded, matching the check showRewardAd makes.
     */
    public boolean isVideoReady() {
        return videoCached;
    }
    /**
     * 展示激励视频广告
     */
    public void showRewardAd(Activity activity, VideoCallBack callBack) {
        // The callback is stored before posting, so it is set even when no ad ends up shown.
        videoCallBack = callBack;
        activity.runOnUiThread(()->{
            if(videoCached){
                if(rewardVideoAD!=null){
                    // A cached ad may already have been shown or may have expired; either case
                    // reloads the same RewardVideoAD and returns without showing, so the caller
                    // must try again after the new video caches.
                    if(!rewardVideoAD.hasShown()){
                        if(rewardVideoAD.isValid()){
                            rewardVideoAD.showAD();
                        }else {
                            videoCached = false;
                            rewardVideoAD.loadAD();
                            showMsg("激励视频广告已过期，请再次请求广告后进行广告展示！");
                        }
                    }else {
                        videoCached = false;
                        rewardVideoAD.loadAD();
                        showMsg("此条广告已经展示过，请再次请求广告后进行广告展示！");
                    }
                    return;
                }

            }
            // Reached when no video is cached or no ad object exists yet.
            showMsg("成功加载广告后再进行广告展示！");

        });
    }

    /**
     * 调试用
     */
    private void showMsg(String msg){
        if(DEBUG){
            Util.LOGI(msg);
        }
    }
}
