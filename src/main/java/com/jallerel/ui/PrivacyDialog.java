/*
 * Shows agreement pages in a WebView inside a themed dialog and provides static builders for the
 * page addresses. Views are bound in onCreate, so show() must be called before showUser,
 * showPrivacy or the Agree variants; otherwise their fields are still null. Both buttons only
 * dismiss the dialog. Most URL builders append the package name, the SDK channel and the splash
 * type as query parameters.
 */
package com.jallerel.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velvolor.SplashActivity;
import com.jallerel.mysdk.R;
import com.jallerel.mysdk.SDK;

public class PrivacyDialog extends Dialog {

    Context mContext;
    WebView webView;
    Button noAgree;
    Button agree;

    public PrivacyDialog(Context context) {
        super(context, R.style.dialog_splash);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        webView = findViewById(R.id.wv);
        // JavaScript is enabled so that the loaded pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        noAgree = findViewById(R.id.tv_no_agree);
        // Both buttons only dismiss the dialog; neither records a choice.
        noAgree.setOnClickListener(v -> {
            dismiss();
        });
        agree = findViewById(R.id.tv_agree);
        agree.setOnClickListener(v -> {
            dismiss();
        });
    }

    public static String getUserUrl() {
        // The pkg parameter joins the package name and the channel with an underscore, so package
        // a.b and channel c give pkg=a.b_c; comp carries the splash type number.
        return "https://privacy-host.example/privacy/ausr.php?pkg=" + SDK.PACKAGE_NAME + "_" + SDK.getInstance().getChannel() + "&comp=" + SplashActivity.SPLASH_TYPE;
    }
    public static String getPublishUrl() {
        return "https://privacy-host.example/privacy/publish.php?pkg=" + SDK.PACKAGE_NAME + "_" + SDK.getInstance().getChannel() + "&comp=" + SplashActivity.SPLASH_TYPE;
    }

    public static String getPrivacyUrl() {
        return "https://privacy-host.example/privacy/pry.php?pkg=" + SDK.PACKAGE_NAME + "_" + SDK.getInstance().getChannel() + "&comp=" + SplashActivity.SPLASH_TYPE;
    }

    public static String getPermUrl() {
        return "https://privacy-host.example/privacy/perm.php?pkg=" + SDK.PACKAGE_NAME + "_" + SDK.getInstance().getChannel() + "&comp=" + SplashActivity.SPLASH_TYPE;
    }

    public static String getInfoUrl() {
        return getInfoUrl(false,false,false);
    }

    /**
     * A query is added only when at least one flag is set, and it then always starts with login=1,
     * followed by wx=1 and qq=1 for each flag that is true. For example, (false, true, false)
     * gives ?login=1&wx=1, and all false gives the bare page address.
     */
    public static String getInfoUrl(boolean isLogin,boolean isWX,boolean isQQ) {
        String url = "https://privacy-host.example/privacy/info_head.html";
        String param = "";
        if(isLogin||isWX||isQQ)
        {
            param = param + "?login=1";
            if(isWX) param = param + "&wx=1";
            if(isQQ) param = param + "&qq=1";
        }
        return url + param;
    }

    public void showUser() {
        webView.loadUrl(getUserUrl());
    }

    public static String getPrefix() {
        // Splash types 2 and 1 map to their own prefixes; any other value, including 0, falls back
        // to "nb".
        if (SplashActivity.SPLASH_TYPE == 2) {
            return "ql";
        } else if (SplashActivity.SPLASH_TYPE == 1) {
            return "kw";
        }
        return "nb";
    }

    public void showPrivacy() {
        webView.loadUrl(getPrivacyUrl());
    }

    public void showUserAgree() {
        // Switches to read-only mode: hides the decline button, relabels the other button as
        // close, and loads the user agreement page.
        noAgree.setVisibility(View.GONE);
        agree.setText("关闭");
        showUser();
    }

    public void showPrivacyAgree() {
        noAgree.setVisibility(View.GONE);
        agree.setText("关闭");
        showPrivacy();
    }

    public static String getSdkUrl()
    {
        return "https://privacy-host.example/privacy/sdk.php";
    }
}
