/*
 * Runs a chain of ad loaders. Each loader tries its own ad source. When its ad id is empty or its
 * load fails, it hands the request to the next loader set through setNextLoader. This continues
 * until one loader succeeds or the last one reports a final failure to the caller's listener.
 * Subclasses supply doLoadSelf, doShowSelf and a source name, and send their SDK events through
 * the shared AdListenerProxy. The proxy marks success, forwards events to the caller's listener,
 * and sends show, click, failure and exposure reports built from AdConfig and AdParams. show(),
 * getSucceedLoader() and destroy() walk the same chain, so links set with setNextLoader are only
 * reached if they exist before a failure calls loadNext.
 */
package com.cmcm.cmgame.adnew.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.source.AdSource;
import com.cmcm.cmgame.report.case_;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.abstract_;
import com.cmcm.cmgame.utils.this_;

public abstract class BaseAdLoader {

    protected static final String TAG = "BaseAdLoader";

    protected Activity activity;
    protected Context applicationContext;
    protected AdListenerProxy adListener;
    protected String adId;
    protected String adType;
    protected AdParams adParams;
    protected AdConfig adConfig;
    protected AdSource adSource;
    /**
     * 链表中下一个广告请求loader
     */
    private BaseAdLoader mNextLoader;
    /**
     * 资源是否已经销毁
     */
    private boolean mIsDestroy;
    /**
     * 广告是否已经加载完成
     */
    private boolean mLoadSucceed;
    /**
     * 用户是否已经点击这个广告
     */
    private boolean mIsClick;
    /**
     * 用户是否关闭了这个广告
     */
    private boolean mIsClose;
    /**
     * 是否已经通知过了展示回调了
     */
    private boolean mIsNotifyShowEvent;

    public BaseAdLoader(@NonNull Activity activity, @NonNull AdConfig adConfig,
            AdSource adSource, @Nullable IAdListener adListener, @Nullable AdParams adParams) {
        this.activity = activity;
        // Kept apart from activity because destroy() sets activity to null, while SDK calls such
        // as createAdNative still need a context.
        applicationContext = activity.getApplication();
        // The caller's listener is wrapped even when it is null, so adListener itself is never
        // null and every event passes through the proxy's reporting.
        this.adListener = new AdListenerProxy(adListener);
        this.adParams = adParams;
        this.adSource = adSource;
        adId = adConfig.getAdId();
        adType = adConfig.getAdType();
        this.adConfig = adConfig;
    }


    public void setNextLoader(BaseAdLoader nextLoader) {
        mNextLoader = nextLoader;
    }

    /**
     * A loader with an empty ad id never touches its SDK and passes the request straight down the
     * chain.
     */
    public void load() {
        if(TextUtils.isEmpty(adId)){
            loadNext();
            return;
        }
        doLoadSelf();
    }

    /**
     * 本身广告源加载失败，尝试请求链表中的下一个loader
     */
    protected void loadNext(){
        // After destroy() the chain is cut, so a late SDK failure on a destroyed loader stops here
        // and neither loads more nor calls the caller.
        if(mIsDestroy){
            return;
        }
        if(mNextLoader != null){
            mNextLoader.load();
        }else{
            // Only the last loader reaches this branch, with position "loadNext" and type 0. It
            // calls the wrapped listener directly, because going through the proxy's onAdFailed
            // would call loadNext on this same loader again.
            abstract_.do__4(new Runnable() {
                @Override
                public void run() {
                    if(null != adListener && null != adListener.mAdListener){
                        adListener.mAdListener.onAdFailed("loadNext",0,"所有广告都加载失败了");
                    }
                }
            });
        }
    }

    /**
     * 加载自身广告，由子类实现
     */
    protected abstract void doLoadSelf();

    protected abstract void doShowSelf();

    /**
     * Shows the first loaded ad found from this loader down. If no loader in the chain has loaded,
     * nothing is shown and no callback fires.
     */
    public void show() {
        if(mLoadSucceed){
            doShowSelf();
        }else{
            showNext();
        }
    }

    private void showNext() {
        if(null != mNextLoader) {
            mNextLoader.show();
        }
    }

    /**
     * The flag is set first, so a pending loadNext on this loader becomes a no-op. Then every
     * later loader in the chain is destroyed in turn.
     */
    public void destroy() {
        mIsDestroy = true;
        activity = null;
        if(null != mNextLoader){
            mNextLoader.destroy();
        }
        mNextLoader = null;
        adParams = null;
    }

    /**
     * Recurses down the chain, e.g. with three loaders where only the third loaded, it recurses
     * twice and returns the third; it returns null when none has loaded.
     */
    public BaseAdLoader getSucceedLoader(){
        if(mLoadSucceed) {
            return this;
        }
        if(null != mNextLoader) {
            return mNextLoader.getSucceedLoader();
        }else{
            return null;
        }
    }

    protected abstract String getAdSourceName() ;

    /**
     * 返回banner广告容器，由调用者设置
     */
    @Nullable
    protected ViewGroup getBannerAdContainer() {
        if (adParams == null) {
            return null ;
        }
        return adParams.getBannerContainer();
    }

    /**
     * Report codes passed to report() are 1 for a show, 2 for a click and 21 for a failed load.
     */
    private void reportShow() {
        report((byte) 1) ;
    }

    private void reportClick() {
        report((byte) 2) ;
    }

    private void reportUnGetAd() {
        report((byte) 21) ;
    }


    /**
     * The page type is appended to the position, e.g. position "onError" with page type "p" gives
     * "onError-p"; with no config it gives "onError-".
     */
    protected void reportErrorDetail(String errPos, int errType, String errDetail) {
        case_.do__6(
            errPos + "-" + getPageType(),
            errType,
            errDetail);
    }

    /**
     * The game name is passed as both the first and sixth arguments, and the ad id second.
     * Subclasses may override this to send nothing.
     */
    protected void report(byte type) {
        new gamemoneysdk_sdk_ad_action()
            .doReportEx(getGameName(), adId, "",
                type, getPageType(), getGameName(), adType, getAdSourceName());
    }


    /**
     * 上报曝光打点
     */
    protected void exposedActon(int type) {
        // The proxy passes 1 on show, 2 on first click, 3 on close and 4 on skip. The action kind
        // comes from AdConfig and is 0 when the config is absent.
        this_.if__4(getCurGameId(), getExposeAction(), type);
    }

    /**
     * These getters fall back to "" or 0 when adParams or adConfig is null. adParams becomes null
     * after destroy().
     */
    private String getCurGameId() {
        if (adParams == null) {
            return "";
        } else {
            return adParams.getGameId();
        }
    }

    private String getPageType() {
        if (adConfig == null) {
            return "";
        } else {
            return adConfig.getPageType();
        }
    }

    /**
     * 获取曝光打点类型
     */
    private int getExposeAction() {
        if (adConfig == null) {
            return 0;
        } else {
            return adConfig.getExposedActon();
        }
    }

    private String getGameName() {
        if (adParams == null) {
            return "";
        } else {
            return adParams.getGameName();
        }
    }

    /**
     * 包装一下real广告监听回调，做一些默认处理
     */
    public class AdListenerProxy implements IAdListener {

        /**
         * May be null. loadNext reads it directly for the final chain-wide failure.
         */
        IAdListener mAdListener;

        AdListenerProxy(IAdListener adListener) {
            mAdListener = adListener;
        }

        @Override
        public void onAdLoaded() {
            // Set before forwarding, so show() and getSucceedLoader() treat this loader as ready
            // even if the caller's callback throws. Any exception from that callback is printed.
            mLoadSucceed = true;
            try {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 广告加载失败走到这里来
         */
        @Override
        public void onAdFailed(String errorPos, int errorType, String errorDetail) {
            // The failure is not forwarded to the caller here: the chain first moves to the next
            // loader, and only the chain's end calls the caller's onAdFailed.
            loadNext();
            reportUnGetAd();
            reportErrorDetail(errorPos, errorType, errorDetail);
        }

        @Override
        public void onAdClicked() {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            // Every click is forwarded, but only the first click of this loader is reported and
            // counted as exposure.
            if (!mIsClick) {
                reportClick();
                exposedActon(2);
            }
            mIsClick = true;
        }

        @Override
        public void onAdShowed() {
            // Repeated show events are dropped entirely, so the caller and the reports see at most
            // one show per loader.
            if (mIsNotifyShowEvent) {
                return;
            }
            if (null != mAdListener) {
                mAdListener.onAdShowed();
            }
            reportShow();
            exposedActon(1);
            mIsNotifyShowEvent = true;
        }

        @Override
        public void onAdShowFailed() {
            if (mAdListener != null) {
                mAdListener.onAdShowFailed();
            }
        }

        @Override
        public void onAdClosed() {
            mIsClose = true;
            if (null != mAdListener) {
                mAdListener.onAdClosed();
            }
            exposedActon(3);
        }

        @Override
        public void onCountdownFinish() {
            if (null != mAdListener) {
                mAdListener.onCountdownFinish();
            }
        }

        @Override
        public void onSkip() {
            if (mAdListener != null) {
                mAdListener.onSkip();
            }
            exposedActon(4);
        }

        @Override
        public void onRewardFinish() {
            if (mAdListener != null) {
                mAdListener.onRewardFinish();
            }
        }
    }


}
