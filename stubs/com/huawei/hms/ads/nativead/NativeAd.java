// Stand-in for the HUAWEI Ads SDK's NativeAd: the placeholder native ad, an app-download ad whose
// app, privacy and permission pages are short dialogs.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;

import standin.Ads;

public class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class MediaContent {
    }

    public static class AppInfo {
        public String getDeveloperName() {
            return "示例开发者";
        }

        public String getVersionName() {
            return "1.0";
        }

        public void showPermissionPage(Context context) {
            Ads.info(context, "应用权限", "示例应用不申请任何权限");
        }

        public void showPrivacyPolicy(Context context) {
            Ads.info(context, "隐私政策", "示例应用不收集任何个人信息");
        }
    }

    final AdListener listener;
    DislikeAdListener dislikeListener;

    NativeAd(AdListener listener) {
        this.listener = listener;
    }

    /**
     * These getters return fixed texts in this stub, unlike the HUAWEI Ads SDK, where they return
     * the loaded ad's own data.
     */
    public String getTitle() {
        return "示例广告";
    }

    public String getAdSource() {
        return "华为广告";
    }

    public String getCallToAction() {
        return "立即下载";
    }

    /** 1: an app-download ad. */
    public int getInteractionType() {
        return 1;
    }

    /** 2: one large image. */
    public int getCreativeType() {
        return 2;
    }

    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    public AppInfo getAppInfo() {
        return new AppInfo();
    }

    public void showAppDetailPage(Context context) {
        Ads.info(context, "应用介绍", "华为广告的示例应用，版本 1.0");
    }

    public void setDislikeAdListener(DislikeAdListener listener) {
        dislikeListener = listener;
    }
}
