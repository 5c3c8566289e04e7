/*
 * Plays one local video file in a resizable surface with an on-screen controller. init reads the
 * path from the intent's action, creates a MediaPlayer, binds it to the surface as that surface
 * comes and goes, and prepares it asynchronously. When the player is ready, init's listener sizes
 * the surface to the video, shows the length and starts playback. The activity is the controller's
 * MediaPlayerControlListener, and each control call forwards to the same player. Deleting goes
 * through a confirm dialog and BaseAction.deleteBA, then tells the opening list through the sticky
 * event's callback and the works tab through a TranferUpdCountVideoInHome event.
 */
package com.dordario.screenrecorder.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.BaseActivity;
import com.dordario.screenrecorder.base.base_interface.IReloadFileDelete;
import com.dordario.screenrecorder.model.tranfer.TranferItemSelect;
import com.dordario.screenrecorder.model.tranfer.TranferUpdCountVideoInHome;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.library_video.ResizeSurfaceView;
import com.dordario.screenrecorder.view.library_video.VideoControllerView;
import com.jallerel.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the video whose path is the intent's action. The list that opened it posts the sticky
 * TranferItemSelect, whose reload(position) drops the row when the video is deleted here.
 */
public class ActivityPlayVideo extends BaseActivity implements VideoControllerView.MediaPlayerControlListener {
    private MediaPlayer mMediaPlayer;
    /**
     * Set by the completion listener and cleared by start, so the controller can tell a finished
     * video from a paused one.
     */
    private boolean mIsComplete;
    private String pathVideo;
    /**
     * Both come from the sticky TranferItemSelect: the list's callback and this video's row in
     * that list.
     */
    private IReloadFileDelete iReloadFileDelete;
    private int position;
    private ResizeSurfaceView mVideoSurface;
    private FrameLayout layoutVideo;
    private VideoControllerView controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        init();
    }

    @Override
    protected void init() {
        // The caller puts the file path in the intent's action rather than in an extra.
        pathVideo = getIntent().getAction();
        TextView tvName = findViewById(R.id.tvNamePlayVideo);
        tvName.setText(new File(pathVideo).getName());
        findViewById(R.id.btnBackPlayVideo).setOnClickListener(this);
        findViewById(R.id.btnDeletePlayVideo).setOnClickListener(this);
        layoutVideo = findViewById(R.id.videoSurfaceContainer);
        mVideoSurface = findViewById(R.id.videoPlayVideo);
        mVideoSurface.setOnClickListener(this);
        mMediaPlayer = new MediaPlayer();
        // The surface can be created after the player exists and is destroyed when the activity
        // leaves the screen, so the display is attached and detached here; the null checks cover a
        // player already released by exit.
        mVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        controller = new VideoControllerView.Builder(this, this).withVideoSurfaceView(mVideoSurface)
                .canSeekVideo(true)
                .pauseIcon(R.drawable.bt_pause).playIcon(R.drawable.bt_play)
                .build(layoutVideo);
        try {
            mMediaPlayer.setDataSource(pathVideo);
            mMediaPlayer.setOnPreparedListener(mp -> {
                // Passes the container's size and the video's pixel size so ResizeSurfaceView can
                // size the surface to the video.
                mVideoSurface.adjustSize(layoutVideo.getWidth(), layoutVideo.getHeight(), mp.getVideoWidth(), mp.getVideoHeight());
                // The duration is in milliseconds; dividing by 1000 gives whole seconds, e.g.
                // 125400 ms becomes 125 before formatting.
                controller.setTimeLengthVideo(MyService.changeCountTimeToString(mp.getDuration() / 1000));
                start();
            });
            mMediaPlayer.setOnCompletionListener(mp -> mIsComplete = true);
            // Preparation runs asynchronously; the prepared listener above is what starts
            // playback.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Util.showRedToast(getString(R.string.works_play_fail));
        }
    }

    /**
     * Sticky, so the item the list posted before starting this activity is delivered once this
     * activity subscribes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getItemSelect(TranferItemSelect tranferItemSelect) {
        iReloadFileDelete = tranferItemSelect.getiReloadFileDelete();
        position = tranferItemSelect.getPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a player already released by exit; only a video that is playing
        // gets paused.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackPlayVideo:
                finish();
                break;
            case R.id.videoPlayVideo:
                controller.toggleControllerView();
                break;
            case R.id.btnDeletePlayVideo:
                new MyDialog(this).setTitleText(getString(R.string.notify)).setContentText(getString(R.string.xoa_mot_video)).setDetermineOnClickListener(() -> {
                    ArrayList<String> lstDelete = new ArrayList<>();
                    lstDelete.add(pathVideo);
                    BaseAction.deleteBA(this, (success, size, lstDeleted) -> {
                        if (success) {
                            // Lets the opening list drop the row at this position; the event below
                            // makes the works tab remove the path from its shared lists and update
                            // its count.
                            iReloadFileDelete.reload(position);
                            EventBus.getDefault().post(new TranferUpdCountVideoInHome(TranferUpdCountVideoInHome.TYPE_UPDATE_AFTER_RELOAD, pathVideo));
                            Util.showGreenToast(getString(R.string.del_file_success, size));
                            finish();
                        } else {
                            // Only one file was asked for, so the failure message uses a count of
                            // 1.
                            Util.showRedToast(getString(R.string.del_file_fail, 1));
                        }
                    }, lstDelete);
                }).show();
                break;
        }
    }

    @Override
    public void start() {
        mMediaPlayer.start();
        // Cleared after start so that replaying from the end counts as playing again.
        mIsComplete = false;
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The files are local, so the whole video counts as buffered.
        return 100;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public void exit() {
        // After this the player field is null, which onPause and the surface callbacks check for.
        mMediaPlayer.release();
        mMediaPlayer = null;
    }
}
