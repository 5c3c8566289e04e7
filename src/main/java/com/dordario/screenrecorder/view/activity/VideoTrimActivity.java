/*
 * Trims a video chosen elsewhere. It reads the path from the "video" extra and the maximum
 * duration from the "info" extra, then sets up the HgLVideoTrimmer view and registers itself as
 * its listener. The trimmer calls back here: onTrimStarted shows a blocking progress dialog, and
 * getResult or onError closes it and shows either a success dialog or a red toast. Confirming the
 * success dialog posts sticky reload events so the video lists refresh, then closes the activity.
 */
package com.dordario.screenrecorder.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseActivity;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.model.tranfer.TranferItemSelect;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.model.videoTrimmer.HgLVideoTrimmer;
import com.dordario.screenrecorder.model.videoTrimmer.interfaces.OnHgLVideoListener;
import com.dordario.screenrecorder.model.videoTrimmer.interfaces.OnTrimVideoListener;
import com.dordario.screenrecorder.view.MyDialog;
import com.jallerel.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTrimActivity extends BaseActivity
        implements OnTrimVideoListener, OnHgLVideoListener {

    private ProgressDialog mProgressDialog;
    private HgLVideoTrimmer mVideoTrimmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        String path = "";
        // Used as the maximum duration when the intent has no "info" extra.
        int maxDuration = 10;

        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("video");
            maxDuration = intent.getIntExtra("info", maxDuration);
        }

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog while a trim is running; only the
        // result, error or cancel callbacks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在剪切视频...");

        mVideoTrimmer = findViewById(R.id.timeLine);
        // Skips the setup when the layout has no view with the timeLine id.
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setMaxDuration(maxDuration);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnHgLVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(Uri uri) {
        // Closes the progress dialog first. The dialog is then built inside runOnUiThread so it is
        // created on the main thread whatever thread delivers the result.
        mProgressDialog.cancel();

        runOnUiThread(() -> {
            MyApplication.showInterAds(this, 1);
            MyDialog myDialog = new MyDialog(VideoTrimActivity.this);
            myDialog.hideCancelButton().setTitleText(getString(R.string.notify)).setContentText("视频剪切成功!").setDetermineOnClickListener(() -> {
                // The reload events are sticky, so the library fragments receive them even if they
                // subscribe after this activity closes.
                EventBus.getDefault().postSticky(new TranferReloadFile(true, TranferReloadFile.TYPE_VIDEO));
                EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                onBackPressed();
                finish();
            }).show();
        });
    }

    @Override
    public void cancelAction() {
        // Cancelling releases the trimmer through destroy before the activity finishes.
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        // Posts the toast through runOnUiThread so the error message appears on the main thread.
        runOnUiThread(() -> Util.showRedToast(message));
    }

    @Override
    public void onVideoPrepared() {
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void getInterface(TranferItemSelect tranferItemSelect) {

    }

}
