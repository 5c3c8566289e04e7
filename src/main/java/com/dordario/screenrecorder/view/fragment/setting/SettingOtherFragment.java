/*
 * Shows a settings page with three tappable rows from fragment_pager_setting_other. onCreateView
 * inflates the layout and keeps the container's context. init reads rootView, so it must run after
 * onCreateView; it binds each row to this fragment's onClick. The about and share rows each build
 * a new PrivacyDialog, call show and then switch it to the privacy or user agreement view. The
 * rate row passes the hosting activity to MyApplication.mSdk.rateDirect.
 */
package com.dordario.screenrecorder.view.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.MyApplication;
import com.jallerel.ui.PrivacyDialog;

public class SettingOtherFragment extends BaseFragment {
    private static final String TAG = "SettingOtherFragment";
    Context context;
    View rootView;
    RelativeLayout lnRate;
    RelativeLayout lnShare;
    RelativeLayout lnAboutUs;
    FileUntil fileUntil;
    String linkApp;
    TextView tvLanguage;

    String language= "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the container, so this method needs a non-null container.
        context = container.getContext();
        rootView= inflater.inflate(R.layout.fragment_pager_setting_other, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lnChooseAboutSettingOther:
                // A fresh dialog is built on every tap, and show is called before
                // showPrivacyAgree, the same order the share case uses.
                PrivacyDialog dialog = new PrivacyDialog(getContext());
                dialog.show();
                dialog.showPrivacyAgree();
                break;
            case R.id.lnChooseRateSettingOther:
                MyApplication.mSdk.rateDirect(getActivity());
                break;

            case R.id.lnChooseShareSettingOther:
                PrivacyDialog diaShare = new PrivacyDialog(getContext());
                diaShare.show();
                diaShare.showUserAgree();
                break;
        }
    }


    @Override
    protected void init() {
        lnRate= rootView.findViewById(R.id.lnChooseRateSettingOther);
        lnAboutUs= rootView.findViewById(R.id.lnChooseAboutSettingOther);
        lnShare= rootView.findViewById(R.id.lnChooseShareSettingOther);
        lnRate.setOnClickListener(this);
        lnAboutUs.setOnClickListener(this);
        lnShare.setOnClickListener(this);


        // getString substitutes this app's package name into the R.string.duong_dan_store format.
        linkApp = getString(R.string.duong_dan_store, context.getPackageName());
        fileUntil = new FileUntil(context);
    }
}
