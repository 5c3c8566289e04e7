/*
 * Shows a launch splash screen that, once privacy consent exists, initializes the ad SDKs, tries
 * one splash ad network, falls back to the other on failure, and then opens the activity named by
 * SDK.TARGET_ACTIVITY and finishes. start() reads the SDK switches after a 1500 ms delay and picks
 * the hw, GDT or CSJ path. GDT results arrive through this class's own SplashADListener methods,
 * while CSJ and hw results arrive through anonymous listeners. A main-looper Handler drives the
 * exit timeout and the polling for CSJ initialization. The normal exits go through next(), which
 * works with onPause/onResume so the splash only leaves while it is in the foreground.
 */
package com.velvolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mivoria.ads.CSJSdk;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.jallerel.mysdk.Config;
import com.jallerel.mysdk.R;
import com.jallerel.mysdk.SDK;
import com.jallerel.mysdk.Util;
import com.jallerel.ui.CommonDialog;
import com.jallerel.ui.UIUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Implements SplashADListener itself, so passing this to fetchSplashAD routes GDT results to the
 * onAD methods below.
 */
public class SplashActivity extends AppCompatActivity implements SplashADListener {

    /**
     * Set in onCreate and used to build the package: URI for the app settings screen when
     * permissions are refused.
     */
    String PACKAGE_NAME;

    private ViewGroup container;
    private ViewGroup csjContainer;
    private ViewGroup csjGroup;
    private ViewGroup gdtGroup;
    /**
     * Static, so it is set before the activity starts. 1 and 2 choose alternate placeholder
     * images, -1 opens the target at once, and any other value keeps the layout's image.
     */
    public static int SPLASH_TYPE = 0;
    /**
     * Built in onCreate; the exits start this intent unless needStartTarget is false.
     */
    Intent targetIntent;

    /**
     * Intent extra key for adReverse; when true, start() swaps which of GDT and CSJ is tried
     * first.
     */
    public static String REVERSE = "reverse";
    /**
     * Two-step gate used by next(): a call while it is false only arms it, and a call while it is
     * true leaves. onPause clears it and onResume sets it.
     */
    public boolean canJump = false;
    public boolean adReverse = false;//0-1 -- 1-0
    /**
     * Read from the NEED_JUMP extra with default true; when false, the exits call finish() without
     * starting targetIntent.
     */
    private boolean needStartTarget = true;

    /**
     * Intent extra key read into needStartTarget.
     */
    public static String NEED_JUMP = "needJump";
    private SplashAD splashAD;
    final String TAG = "GDT";
    private ImageView splashHolder;
    private int minSplashTimeWhenNoAD = 4500;//当开屏广告加载失败时，开屏页的最小展示时间
    private long fetchSplashADTime = 0;//开屏广告请求开始的时间，用于计算开屏的展示时间
    /**
     * Runs on the main thread so its messages can touch views. delayTime is a single counter kept
     * across both the MSG_CHECK_CSJ and MSG_CHECK_START polls.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        final int wait_time = 300;
        int delayTime;

        @Override
        public void handleMessage(Message msg) {
            // Exit timeout, scheduled minSplashTimeWhenNoAD (4500 ms) ahead; it does nothing once
            // a listener has set mHasLoaded.
            if (msg.what == MSG_GO_MAIN) {
                if (!mHasLoaded) {
                    LOGI("广告已超时，跳到主页面");
                    next();
                }
            } else if (msg.what == MSG_CHECK_CSJ) {
                // Polls every 300 ms for CSJ init. With delayTime starting at 0, check k leaves
                // delayTime = 300k and forces the request when 300(k-1) > 2000, which is the 8th
                // check, about 2100 ms after the first.
                if (CSJSdk.hasInited) {
                    loadSplashAd();
                } else {
                    LOGI("开屏等待中==>" + delayTime);
                    delayTime += wait_time;
                    if (delayTime - wait_time > 2000) {
                        LOGI("开屏等待已超时，强行请求");
                        loadSplashAd();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CSJ, wait_time);
                    }
                }
            } else if (msg.what == MSG_CHECK_START) {
                // Used when splash ads are off: waits for CSJ init up to the same limit, then
                // leaves through next() without showing an ad.
                if (CSJSdk.hasInited) {
                    LOGI("初始化成功，跳到主页面");
                    next();
                } else {
                    delayTime += wait_time;
                    if (delayTime - wait_time > 2000) {
                        LOGI("初始化等待已超时，强行进入主界面");
                        next();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_START, wait_time);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PACKAGE_NAME = getPackageName();
        setContentView(R.layout.activity_splash);
        csjGroup = findViewById(R.id.csj);
        gdtGroup = findViewById(R.id.gdt);
        Class clz = null;
        try {
            // Resolves the target activity from the fully qualified name in SDK.TARGET_ACTIVITY.
            clz = Class.forName(SDK.TARGET_ACTIVITY);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        targetIntent = new Intent(this, clz);
        splashHolder = findViewById(R.id.splash_holder);
        // SPLASH_TYPE only swaps the placeholder image, which stays visible until an ad covers or
        // hides it.
        if (SPLASH_TYPE == 1) {
            splashHolder.setImageResource(R.drawable.splash_holder2);
        } else if (SPLASH_TYPE == 2) {
            splashHolder.setImageResource(R.drawable.splash_holder3);
        } else if (SPLASH_TYPE == -1) {
            startActivity(targetIntent);
            finish();
        }
        container = findViewById(R.id.splash_container);

        csjContainer = findViewById(R.id.splash_container_csj);
        appName = getResources().getString(R.string.app_name);
        // Both extras are read here, before start() and the ad callbacks depend on them.
        needStartTarget = getIntent().getBooleanExtra(NEED_JUMP, true);
        adReverse = getIntent().getBooleanExtra(REVERSE, false);
        // No SDK is initialized until privacy consent is stored. Confirming calls initApp();
        // cancelling shows a second dialog whose confirm does the same.
        if (!SDK.getInstance().getPrivacy()) {
            dialog = new CommonDialog(this).setPrivacyDialog().setConfirmClick(c -> {
                initApp();
            }).setCancelClick(c -> {
                new CommonDialog(SplashActivity.this).setPrivacyDialogAgain().setConfirmClick(c2 -> {
                    initApp();
                });
            }).getDialog();
        } else {
            // Consent was already given, so the SDKs initialize right away and isFirstIn stays
            // false.
            SDK.getInstance().initSdk();
            start();
        }

    }

    /**
     * Runs after consent. isFirstIn is set before start() so that its delayed initCSJ call
     * receives true, and the consent flag is saved afterward.
     */
    void initApp() {
        SDK.getInstance().initSdk();
        isFirstIn = true;
        start();
        SDK.getInstance().setPrivacy();
    }

    /**
     * These defaults are overwritten in start() from the SDK switches before any ad is requested.
     */
    public boolean splashAdOpen = true;
    public boolean useGDT = true;
    public boolean useHw = false;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive fullscreen flags are reapplied each time the window regains focus, such as
        // after a dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void start() {
        // Waits 1500 ms, then inits the SDKs and reads the switches. If ads are off, the target
        // opens directly. If splash is off, the activity waits for CSJ init via MSG_CHECK_START.
        // Otherwise useHw wins over GDT, and GDT wins over CSJ. adReverse flips useGDT after it is
        // read, so the intent can invert the configured network.
        handler.postDelayed(() -> {
            SDK.getInstance().initGDT();
            SDK.getInstance().initCSJ(isFirstIn);
            // Hw ads are initialized for either of the two channel names, or whenever the hw
            // splash is chosen.
            if (SDK.getInstance().getChannel().equals("huawei") || SDK.getInstance().getChannel().equals("honor") || SDK.getInstance().splashUseHw()) {
                SDK.getInstance().initHwAds();
            }
            splashAdOpen = SDK.getInstance().splashOpen();
            useHw = SDK.getInstance().splashUseHw();
            useGDT = SDK.getInstance().splashUseGDT();

            if (SDK.getInstance().isAdOpen()) {
                if (splashAdOpen) {
                    if (adReverse) {
                        useGDT = !useGDT;
                    }
                    Util.LOGI("use splash:" + (useGDT ? "GDT" : "CSJ"));
                    if (useHw) {
                        initHwSplash();
                    } else if (useGDT) {
                        initGDTSplash();
                    } else {//CSJ
                        initCSJSplash();
                    }
                } else {
                    handler.sendEmptyMessage(MSG_CHECK_START);
                }
            } else {
                startActivity(targetIntent);
                finish();
            }
        }, 1500);
    }

    /**
     * Shows gdtGroup and hides csjGroup before requesting the GDT ad into container.
     */
    private void initGDTSplash() {
        gdtGroup.setVisibility(View.VISIBLE);
        csjGroup.setVisibility(View.GONE);
        fetchSplashAD(this, container, Config.GDT_SPLASH_ID, this, 0);
    }

    private void initCSJSplash() {
        // Without a CSJ app id, CSJ cannot run. If CSJ was the first choice, the splash moves to
        // GDT; otherwise GDT has already failed and the splash exits.
        if (Config.CSJ_APP_ID.equals("")) {
            if (!useGDT) {
                initGDTSplash();
            } else {
                startActivity(targetIntent);
                finish();
            }
        } else {
            gdtGroup.setVisibility(View.GONE);
            csjGroup.setVisibility(View.VISIBLE);
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
            // Schedules the 4500 ms exit timeout, then starts polling for CSJ init; loadSplashAd()
            // runs once init is seen or the poll limit passes.
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, minSplashTimeWhenNoAD);
            handler.sendEmptyMessage(MSG_CHECK_CSJ);
        }
    }

    void initHwSplash() {
        // With no hw slot id there is no hw ad, and the target opens immediately.
        if (Config.HW_SPLASH_ID.equals("")) {
            startActivity(targetIntent);
            finish();
        } else {
            // The hw SplashView is later added to container, with gdtGroup as the visible group.
            gdtGroup.setVisibility(View.VISIBLE);
            csjGroup.setVisibility(View.GONE);
            SplashView splashView = new SplashView(SplashActivity.this);
            AdParam adParam = new AdParam.Builder().build();
            SplashView.SplashAdLoadListener loadListener = new SplashView.SplashAdLoadListener() {
                @Override
                public void onAdLoaded() {
                    LOGI("hwsplash onAdLoaded");
                    splashHolder.setVisibility(View.GONE);
                    // Marks loaded so a pending MSG_GO_MAIN timeout does nothing while the ad
                    // shows.
                    mHasLoaded = true;
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    container.removeAllViews();
                    container.addView(splashView, layoutParams);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LOGI("hwsplash onAdFailedToLoad:" + errorCode);
                    // Drops the pending timeout so it cannot call next() again for the same exit,
                    // since mHasLoaded is still false here.
                    handler.removeMessages(MSG_GO_MAIN);
                    next();
                }

                @Override
                public void onAdDismissed() {
                    LOGI("hwsplash onAdDismissed");
                    handler.removeMessages(MSG_GO_MAIN);
                    next();
                }

            };
            // The audio focus type 1 is a raw SDK value and is left as given.
            splashView.setAudioFocusType(1);
            splashView.load(Config.HW_SPLASH_ID, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adParam, loadListener);
            // The timeout is set after the load is requested. onAdShowed removes it, and
            // onAdLoaded makes it a no-op through mHasLoaded.
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, minSplashTimeWhenNoAD);
            splashView.setAdDisplayListener(new SplashAdDisplayListener() {
                @Override
                public void onAdShowed() {
                    LOGI("hwonAdShowed");
                    handler.removeMessages(MSG_GO_MAIN);
                }

                @Override
                public void onAdClick() {
                }
            });
        }
    }

    /**
     * Any single denied result fails the check; an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1024 with every permission granted requests the GDT ad. Any other
        // code, or any denial, opens this app's settings page and closes the splash.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, Config.GDT_SPLASH_ID, this, 0);
        } else {
            Util.showBlueToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + PACKAGE_NAME));
            startActivity(intent);

            finish();
        }
    }

    private void fetchSplashAD(Activity activity, ViewGroup adContainer, String posId, SplashADListener adListener, int fetchDelay) {
        // Start time for the minimum-display math in onADPresent and onNoAD.
        fetchSplashADTime = System.currentTimeMillis();
        // Both callers pass this activity as adListener, so the GDT results come to the methods
        // below.
        splashAD = new SplashAD(activity, posId, adListener, fetchDelay);
        splashAD.showAd(adContainer);
    }

    // 开屏广告加载成功
    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    // 展示开屏广告
    @Override
    public void onADPresent() {
        LOGI("SplashADPresent");
        // With splash ads switched off, a presented GDT ad is removed and the splash closes once
        // minSplashTimeWhenNoAD has passed since the fetch. For example, presenting 1200 ms after
        // the fetch gives a 3300 ms delay, and presenting after 5000 ms gives 0. Otherwise only
        // the placeholder is hidden so the ad shows.
        if (!splashAdOpen) {
            container.removeAllViews();
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//已经等待的时间
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//为了达到minSplashTimeWhenNoAD 还需要延时的时间
            handler.postDelayed(() -> {
                if (needStartTarget) {
                    startActivity(targetIntent);
                }
                finish();
            }, shouldDelayMills);
        } else {
            splashHolder.setVisibility(View.INVISIBLE);
        }

    }

    // 开屏广告点击事件
    boolean hasClick = false;

    @Override
    public void onADClicked() {
        LOGI("gdt SplashADClicked");
        // hasClick is shared with the CSJ click listener, so onSplashClick is reported at most
        // once per splash; GDT passes false and CSJ passes true.
        if (!hasClick) {
            hasClick = true;
            SDK.getInstance().onSplashClick(false);
        }
    }

    // 开屏倒计时回调
    @Override
    public void onADTick(long millisUntilFinished) {
        LOGI("SplashADTick " + millisUntilFinished + "ms");
    }

    // 开屏广告曝光回调
    @Override
    public void onADExposure() {
        LOGI("SplashADExposure");
    }

    // 开屏广告关闭回调
    @Override
    public void onADDismissed() {
        LOGI("SplashADDismissed");
        // Leaving goes through next(), so if a landing page is in front, the exit waits for
        // onResume.
        next();
    }

    // 开屏广告加载失败回调
    @Override
    public void onNoAD(AdError error) {
        LOGI(String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));

        // Same remaining-time math as onADPresent: a failure after 800 ms waits another 3700 ms.
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//已经等待的时间
        long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//为了达到minSplashTimeWhenNoAD 还需要延时的时间
        // GDT was the first choice, so CSJ is tried next. When CSJ came first and fell back to
        // GDT, useGDT is false and this branch exits instead, so the two networks do not call each
        // other in a loop.
        if (splashAdOpen && useGDT) {
            initCSJSplash();
        } else {
            handler.postDelayed(() -> {
                if (needStartTarget) {
                    startActivity(targetIntent);
                }
                finish();
            }, shouldDelayMills);
        }

    }

    /**
     * 设置一个变量来控制当前开屏页面是否可以跳转，当开屏广告为普链类广告时，点击会打开一个广告落地页，此时开发者还不能打开自己的App主页。当从广告落地页返回以后，
     * 才可以跳转到开发者自己的App主页；当开屏广告是App类广告时只会下载App。
     */

    private void next() {
        // Called by ad closes, failures and timeouts. If canJump is already true (the activity has
        // resumed), the splash leaves now. If not, for example while a landing page is in front,
        // it only sets canJump so that the next onResume completes the exit.
        if (canJump) {
            if (needStartTarget) {
                startActivity(targetIntent);
            }
            finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the gate so an ad closing while another screen is in front does not leave yet.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A next() call made while paused left canJump true, so returning here completes that
        // exit; otherwise the gate is simply armed for the next call.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all pending messages and delayed runnables, including start()'s runnable and the
        // minimum-display exits, so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Dismissing the privacy dialog here keeps its window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed by returning true, so they are not passed on and the splash stays
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {//如果点击了返回键或者虚拟home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*以下是csj-------------------*/
    private TTAdNative mTTAdNative;
    /**
     * Set by the CSJ and hw load, render and failure callbacks; MSG_GO_MAIN checks it so the
     * timeout only acts while nothing has loaded.
     */
    private boolean mHasLoaded;
    /**
     * True only when consent was given during this launch; it is passed to initCSJ.
     */
    boolean isFirstIn = false;

    /**
     * Requests a CSJ splash with a 5000 ms load timeout, using the GROW id when splashUseGrow() is
     * on and the CSJ id otherwise. The view is attached only in onSplashRenderSuccess; load
     * success alone just logs.
     */
    private void loadSplashAd() {
        // Image size is given in pixels and express view size in dp, both from the full screen;
        // the height is converted from pixels with px2dip.
        float expressViewWidth = UIUtils.getScreenWidthDp(SplashActivity.this);
        int imageWidth = UIUtils.getScreenWidthInPx(SplashActivity.this);
        int imageHeight = UIUtils.getScreenHeight(SplashActivity.this);
        float expressViewHeight = UIUtils.px2dip(SplashActivity.this, imageHeight);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SDK.getInstance().splashUseGrow() ? Config.GROW_SPLASH_ID : Config.CSJ_SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        //请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                LOGI("onSplashAdLoad success!");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Marking loaded stops the MSG_GO_MAIN timeout from exiting while onCSJADError
                // chooses the fallback.
                mHasLoaded = true;
                LOGI("csj splash load fail:" + csjAdError.getMsg());
                onCSJADError();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                LOGI("onSplashAdLoad:" + (csjSplashAd == null));
                mHasLoaded = true;
                // If splash ads are switched off, the rendered ad is not shown and the splash
                // leaves.
                if (!splashAdOpen) {
                    next();
                    return;
                }
                if (csjSplashAd == null) {
                    onCSJADError();
                    return;
                }
                //获取SplashView
                View view = csjSplashAd.getSplashView();
                csjContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                csjContainer.addView(view);
                //设置广告交互监听回调
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        splashHolder.setVisibility(View.GONE);
                        mHasLoaded = true;
                        // Clears every pending message, including the timeout, so the shown ad is
                        // not cut off; onSplashAdClose then handles the exit.
                        handler.removeCallbacksAndMessages(null);
                        LOGI("onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        LOGI("onAdClicked");
                        if (!hasClick) {
                            hasClick = true;
                            SDK.getInstance().onSplashClick(true);
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        LOGI("on Ad close");
                        next();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                mHasLoaded = true;
                LOGI("csj splash render fail:" + csjAdError.getMsg());
                onCSJADError();
            }
        }, 5000);
    }

    /**
     * If CSJ was first and failed, the timeout and polls are cleared so they cannot exit during
     * the GDT request, and GDT is tried. If GDT was first, it has already failed, so the splash
     * leaves.
     */
    private void onCSJADError() {
        if (splashAdOpen && !useGDT) {
            handler.removeCallbacksAndMessages(null);
            initGDTSplash();
        } else {
            next();
        }
    }

    /**
     * All logging uses the GDT tag, including the CSJ and hw messages.
     */
    private void LOGI(String s) {
        Log.i(TAG, s);
    }

    /**
     * Message codes for handler: the exit timeout, the CSJ init poll before loading, and the CSJ
     * init poll before leaving without an ad.
     */
    final int MSG_GO_MAIN = 1;
    final int MSG_CHECK_CSJ = 2;
    final int MSG_CHECK_START = 3;

    String appName = "";
    /**
     * Privacy dialog, assigned only when consent was missing; onDestroy dismisses it if it is
     * still showing.
     */
    private AlertDialog dialog;
}
