package com.jallerel.mysdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.widget.RelativeLayout;

import com.jallerel.ui.CommonDialog;
import com.jallerel.ui.LoadingDialog;
import com.mivoria.ads.CSJSdk;
import com.mivoria.ads.GrowSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.analytics.MobclickAgent;
import com.velvolor.GDTSdk;
import com.velvolor.HwSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The maker's SDK layer: privacy consent, the switches and the ad facade over the network wrappers.
 * Switches live in the preferences "mysdk" (the maker's server would write them) with defaults from
 * Config: ad_open, splash_open, reward_open, use_gdt, use_hw, use_grow, channel, personal.
 * Network of banner, interstitial and reward video: channel huawei/honor -> HwSdk, else use_gdt ->
 * GDTSdk, else GrowSdk (CSJ). The four ids callers pass are, in order: GDT, CSJ (GrowSdk when
 * use_grow is off), GroMore (GrowSdk when use_grow is on), Huawei.
 */
public class SDK {
    public static final String PACKAGE_NAME = "com.dordario.screenrecorder";
    public static final String TARGET_ACTIVITY = "com.dordario.screenrecorder.view.activity.MainActivity";

    private static SDK instance;
    Context mContext;
    SharedPreferences sp;
    boolean inited;
    GDTSdk gdtSdk;
    GrowSdk growSdk;
    HwSdk hwSdk;

    private SDK(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("mysdk", Context.MODE_PRIVATE);
    }

    /**
     * Needs Util.init to have run (MyApplication does it first); a new application gets a new SDK.
     */
    public static synchronized SDK getInstance() {
        // Compared with Util.context, so a new application context gets a fresh instance with its
        // own preferences handle.
        if (instance == null || instance.mContext != Util.context) {
            instance = new SDK(Util.context);
        }
        return instance;
    }

    public boolean getPrivacy() {
        // False until setPrivacy; showRevoke removes the key, so it reads false again afterwards.
        return sp.getBoolean("privacy", false);
    }

    public void setPrivacy() {
        sp.edit().putBoolean("privacy", true).apply();
    }

    /**
     * Called once consent is given; analytics events are reported only from here on.
     */
    public void initSdk() {
        // This is the only place inited is set, so app_start is the first event that reaches
        // analytics.
        inited = true;
        onEvent(mContext, "app_start");
    }

    public String getChannel() {
        return sp.getString("channel", Config.CHANNEL);
    }

    public boolean isAdOpen() {
        return sp.getBoolean("ad_open", Config.AD_OPEN);
    }

    public boolean splashOpen() {
        return sp.getBoolean("splash_open", Config.SPLASH_OPEN);
    }

    public boolean splashUseGDT() {
        return sp.getBoolean("use_gdt", Config.USE_GDT);
    }

    public boolean splashUseHw() {
        return sp.getBoolean("use_hw", Config.USE_HW);
    }

    public boolean splashUseGrow() {
        return sp.getBoolean("use_grow", Config.USE_GROW);
    }

    public boolean isRewardAdOpen() {
        // Reward ads need both the global ad switch and their own switch.
        return isAdOpen() && sp.getBoolean("reward_open", Config.REWARD_AD_OPEN);
    }

    public boolean getPersonal() {
        return sp.getBoolean("personal", Config.PERSONAL);
    }

    public void setPersonal(boolean personal) {
        sp.edit().putBoolean("personal", personal).apply();
        // GlobalSetting takes 0 for personalized and 1 for not; the stored value and the live
        // setting change together.
        GlobalSetting.setPersonalizedState(personal ? 0 : 1);
    }

    public void initGDT() {
        gdt();
    }

    public void initCSJ(boolean isFirst) {
        CSJSdk.init(mContext, isFirst);
        grow();
    }

    public void initHwAds() {
        hw();
    }

    /**
     * Created on first use; the personalized state is applied then, and setPersonal updates it
     * afterwards.
     */
    private GDTSdk gdt() {
        if (gdtSdk == null) {
            gdtSdk = new GDTSdk(mContext);
            GlobalSetting.setPersonalizedState(getPersonal() ? 0 : 1);
        }
        return gdtSdk;
    }

    private GrowSdk grow() {
        if (growSdk == null) {
            growSdk = new GrowSdk(mContext);
        }
        return growSdk;
    }

    private HwSdk hw() {
        if (hwSdk == null) {
            hwSdk = new HwSdk(mContext);
        }
        return hwSdk;
    }

    private boolean useHw() {
        // The match is exact and case-sensitive: "Huawei" does not select HwSdk.
        return getChannel().equals("huawei") || getChannel().equals("honor");
    }

    private String csjId(String csjId, String growId) {
        return splashUseGrow() ? growId : csjId;
    }

    public void loadBanner(Activity activity, RelativeLayout container, String gdtId, String csjId, String growId, String hwId) {
        if (!isAdOpen()) {
            return;
        }
        // The channel takes precedence over use_gdt.
        if (useHw()) {
            hw().loadBanner(activity, hwId, container);
        } else if (splashUseGDT()) {
            gdt().loadBanner(activity, gdtId, container);
        } else {
            grow().loadBannerAd(activity, csjId(csjId, growId), container);
        }
    }

    /**
     * Loads a reward video behind a loading dialog and shows it once loaded; callBack runs when it
     * pays out.
     */
    public void showRewardVideo(Activity activity, String gdtId, String csjId, String growId, String hwId, VideoCallBack callBack) {
        // The dialog is shown before loading starts and handed to the wrapper along with the
        // callback.
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        if (useHw()) {
            hw().loadRewardAd(activity, hwId, callBack, dialog);
        } else if (splashUseGDT()) {
            gdt().loadRewardAd(activity, gdtId, callBack, dialog, true);
        } else {
            grow().loadRewardAd(activity, csjId(csjId, growId), callBack, dialog, true);
        }
    }

    public void showInterAd(Activity activity) {
        if (!isAdOpen()) {
            return;
        }
        if (useHw()) {
            // Interstitial ids come from Config, not from the caller.
            hw().showInterAd(activity, Config.HW_INTER_ID);
        } else if (splashUseGDT()) {
            gdt().showInterAd(activity, Config.GDT_INTER_ID);
        } else {
            grow().showFullScreenAd(activity, csjId(Config.CSJ_INTER_ID, Config.GROW_INTER_ID));
        }
    }

    /**
     * Asks to confirm, then clears the stored consent and leaves the app, so the next start asks
     * for consent again.
     */
    public void showRevoke(Activity activity, Runnable callBack) {
        new CommonDialog(activity).title("撤回同意")
                .content("撤回同意后，我们将不再收集您的个人信息，应用将退出。再次使用需重新同意《用户协议》和《隐私政策》。")
                .setCancel("取消").setCancelClick(null)
                .setConfirm("撤回并退出")
                .setConfirmClick(v -> {
                    // The key is removed rather than set to false, so getPrivacy falls back to its
                    // default.
                    sp.edit().remove("privacy").apply();
                    // callBack runs before the activities finish and the process is killed.
                    callBack.run();
                    // Lets the analytics library save its session before the process is killed.
                    MobclickAgent.onKillProcess(activity);
                    activity.finishAffinity();
                    // Killing the process also drops the static instance, whose inited flag would
                    // otherwise stay true.
                    Process.killProcess(Process.myPid());
                });
    }

    public void onEvent(Context context, String event) {
        // Events are dropped until initSdk, so nothing is reported before consent.
        if (inited) {
            MobclickAgent.onEvent(context, event);
        }
    }

    public void goToIcp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")));
    }

    public void rateDirect(Activity activity) {
        try {
            // The market scheme needs an app-store app; without one, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Util.showRedToast("未找到应用市场");
        }
    }

    public void onSplashClick(boolean isCSJ) {
        // The result is ignored: splash clicks count toward the daily cap but are never blocked
        // here.
        onClick("splash_click", isCSJ);
    }

    public void onInterShow() {
        onEvent(mContext, "inter_show");
    }

    public boolean onInterClick(boolean isCSJ) {
        return onClick("inter_click", isCSJ);
    }

    public boolean onBannerClick(boolean isCSJ) {
        return onClick("banner_click", isCSJ);
    }

    public void onBannerClose() {
        onEvent(mContext, "banner_close");
    }

    public void onNativeClose() {
        onEvent(mContext, "native_close");
    }

    public boolean onRewardClick(boolean isCSJ) {
        return onClick("reward_click", isCSJ);
    }

    /**
     * Reports an ad click and counts today's clicks; true (blocked) past Config.MAX_CLICKS a day.
     */
    private boolean onClick(String event, boolean isCSJ) {
        // The event is reported before the cap check, so blocked clicks still reach analytics.
        // Every click that is not CSJ is reported as _gdt.
        onEvent(mContext, event + (isCSJ ? "_csj" : "_gdt"));
        // The day follows the device's local time; Locale.US keeps the digits ASCII under any
        // device locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A new day restarts the count at 1. Example: a count of 5 stored for today becomes 6,
        // which is above MAX_CLICKS 5, so the click is blocked.
        int count = today.equals(sp.getString("click_day", "")) ? sp.getInt("click_count", 0) + 1 : 1;
        // The count is stored even when the click is blocked, so later clicks that day stay
        // blocked.
        sp.edit().putString("click_day", today).putInt("click_count", count).apply();
        return count > Config.MAX_CLICKS;
    }
}
