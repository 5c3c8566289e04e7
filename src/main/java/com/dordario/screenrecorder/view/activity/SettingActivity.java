/*
 * Shows the settings screen under a transparent status bar. Most buttons open WebViewActivity with
 * a Chinese title and a URL from PrivacyDialog for the user agreement, privacy policy, third-party
 * SDK list, app permission list and personal-information list. The revoke button hands control to
 * the SDK's revoke dialog, and the back button finishes the activity.
 */
package com.dordario.screenrecorder.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.MyApplication;
import com.jallerel.ui.PrivacyDialog;

public class SettingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // These flags let the layout extend under the status bar while keeping its insets stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // setStatusBarColor exists only from Lollipop on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set for the transparent colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_setting);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        findViewById(R.id.btn_user).setOnClickListener(v -> {
            // Each document button passes its page to WebViewActivity through the "title" and
            // "url" extras.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", PrivacyDialog.getUserUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", PrivacyDialog.getPrivacyUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_sdk).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "第三方信息共享清单");
            intent.putExtra("url", PrivacyDialog.getSdkUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_perm).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "应用权限清单");
            intent.putExtra("url", PrivacyDialog.getPermUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_revoke).setOnClickListener(v ->
                MyApplication.mSdk.showRevoke(SettingActivity.this, () -> {})
        );

        findViewById(R.id.btn_info).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "个人信息收集列表");
            intent.putExtra("url", PrivacyDialog.getInfoUrl(false, false, false));
            startActivity(intent);
        });

    }
}
