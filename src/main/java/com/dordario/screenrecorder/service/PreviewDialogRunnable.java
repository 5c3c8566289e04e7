/*
 * Builds and shows a floating preview window for one recorded video file, with playback, share,
 * delete and edit buttons. The work happens in run(), so the caller decides when and on which
 * thread the dialog is built. run() loads a thumbnail on a background thread and reads the video's
 * size and duration. Once the container is laid out, it fits the playback surface to it. It wires
 * a MediaPlayer to a VideoControllerView through one-element arrays that the anonymous callbacks
 * share. The player lives until the controller's exit() releases it and empties its slot, so later
 * callbacks check for null.
 */
package com.dordario.screenrecorder.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.base_interface.DeleteMediaSuccess;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.library_video.ResizeSurfaceView;
import com.dordario.screenrecorder.view.library_video.VideoControllerView;
import com.jallerel.mysdk.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only the context and file path; every view, player and listener is created fresh on each
 * run(), so running it twice shows two independent dialogs.
 */
public class PreviewDialogRunnable implements Runnable{
    final String pathFile;
    /**
     * May be a non-Activity context, which is why the window type below is set to an overlay type
     * and the edit intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    final Context service;

    public PreviewDialogRunnable(Context service, String pathFile) {
        this.service = service;
        this.pathFile = pathFile;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(service);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_finish_recoder_video);
        // Changes the window's layout attributes in place before show(), so the dialog spans the
        // full screen width instead of wrapping its content.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // TYPE_SYSTEM_ALERT is deprecated for apps from Android O on, where
        // TYPE_APPLICATION_OVERLAY replaces it; either type lets the window appear over other apps
        // without an Activity, given the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ImageView imgThumbnail = dialog.findViewById(R.id.imgThumnailDialog);
        ImageView btnBackPreview = dialog.findViewById(R.id.btnBackPreview);
        ImageView btnSharePreview = dialog.findViewById(R.id.btnSharePreview);
        ImageView btnEditPreview = dialog.findViewById(R.id.btnEditPreview);
        ImageView btnDeletePreview = dialog.findViewById(R.id.btnDeletePreview);
        ImageView frameBackgroundVideo = dialog.findViewById(R.id.frameBackgroundVideo);
        // Thumbnail extraction decodes a frame from the file, so it runs off the calling thread;
        // the bitmap is posted to the main looper because views may only be touched there.
        Thread thumbnailThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(pathFile, MediaStore.Images.Thumbnails.MINI_KIND);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imgThumbnail.setImageBitmap(thumbnail);
                    }
                });
            }
        };
        thumbnailThread.start();

        FrameLayout layout = dialog.findViewById(R.id.videoSurfaceContainer);
        // One-element arrays let the anonymous listeners below read and overwrite shared state,
        // since captured locals must be effectively final; exit() relies on this to null out the
        // player.
        final MediaPlayer[] mMediaPlayer = {new MediaPlayer()};
        final boolean[] mIsComplete = new boolean[1];
        final ResizeSurfaceView mVideoSurface = dialog.findViewById(R.id.videoPreview);
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String timeLen = "";
        final int[] width = new int[1];
        final int[] height = new int[1];
        try {
            // Width and height come back as strings; they feed the aspect-ratio fitting in the
            // layout callback below.
            mediaMetadataRetriever.setDataSource(pathFile);
            width[0] = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height[0] = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            timeLen = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // If the duration was never read, timeLen is still the empty string, parseLong fails, and
        // the shown length falls back to 0 milliseconds.
        long timeInMillisec = 0;
        try {
            timeInMillisec = Long.parseLong(timeLen);
        } catch (NumberFormatException ignored) {
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        // Milliseconds become whole seconds by integer division, truncating; for example, a
        // duration of 65432 ms passes 65.
        String timeLengthAuto = MyService.changeCountTimeToString((int) (timeInMillisec / 1000));

        final int[] widthFra = {0};
        final int[] heightFra = {0};


        // Posting to the container's queue defers the measurement until after layout, when
        // getWidth() and getHeight() return real sizes instead of 0.
        layout.post(new Runnable() {
            @Override
            public void run() {
                widthFra[0] = layout.getWidth();
                heightFra[0] = layout.getHeight();
                // Portrait: fill the frame height, then shrink if too wide; e.g. a 1080x1920 video
                // in a 1000x800 frame gives ratio 1.778, height 800 and width 450, which fits, so
                // the result is 450x800.
                if (height[0] > width[0]) // chiều dọc
                {
                    float ratiovideo = (float) height[0] / width[0];
                    height[0] = heightFra[0]; // chiều cao của framelayout
                    width[0] = (int) (height[0] / ratiovideo); // chiều rộng khung được tính như sau
                    if (width[0] > widthFra[0]) // nếu lớn hơn chiều rộng vừa
                    {
                        width[0] = widthFra[0];
                        height[0] = (int) (width[0] * ratiovideo); // chiều cao giảm theo
                    }
                } else // nếu chiều ngang
                {
                    // Landscape or square: fill the frame width, then shrink if too tall; e.g.
                    // 1920x1080 in 1000x800 gives ratio 0.5625 and 1000x562, which fits; 1000x900
                    // instead gives 1000x900, clamped to height 800 and width 888.
                    float ratiovideo = (float) height[0] / width[0];
                    width[0] = widthFra[0];
                    height[0] = (int) (ratiovideo * width[0]); // chiều cao được tính như sau
                    if (height[0] > heightFra[0]) // nếu lớn hơn chiều cao vừa
                    {
                        height[0] = heightFra[0]; // đặt chiều cao vừa của khung
                        width[0] = (int) (height[0] / ratiovideo); // chiều rộng cũng được thu hẹp lại
                    }
                }
                Log.d("MyService", "surfaceChanged:showDialogPreview " + width[0] + "_" + height[0] + "_" + widthFra[0] + "+" + heightFra[0]);
                // Passes both the container size and the fitted video size, so the surface can
                // keep the video's aspect ratio inside the frame.
                mVideoSurface.adjustSize(widthFra[0], heightFra[0], width[0], height[0]);
            }
        });

        mVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Playback needs a display; attaching it here means a surface recreated after a
                // screen-off is picked up again.
                mMediaPlayer[0].setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("MyService", "surfaceChanged: " + width + "_" + height);
            }

            // The surface also goes while the dialog stays open (screen off and on), so the
            // player only pauses and lets go of it here; exit() releases it when the dialog closes.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer[0] != null) {
                    if (mMediaPlayer[0].isPlaying()) mMediaPlayer[0].pause();
                    mMediaPlayer[0].setDisplay(null);
                }
            }
        });

        VideoControllerView controller = new VideoControllerView.Builder(service, new VideoControllerView.MediaPlayerControlListener() {
            @Override
            public void start() {
                if (mMediaPlayer[0] != null) {
                    mMediaPlayer[0].start();
                    // The thumbnail overlays the surface until the first play; once hidden it is
                    // not shown again in this dialog.
                    imgThumbnail.setVisibility(View.GONE);
                    mIsComplete[0] = false;
                }
            }

            @Override
            public void pause() {
                if (mMediaPlayer[0] != null) {
                    mMediaPlayer[0].pause();
                }
            }

            @Override
            public int getDuration() {
                if (mMediaPlayer[0] != null) {
                    return mMediaPlayer[0].getDuration();
                } else {
                    return 0;
                }
            }

            @Override
            public int getCurrentPosition() {
                if (mMediaPlayer[0] != null) {
                    return mMediaPlayer[0].getCurrentPosition();
                } else {
                    return 0;
                }
            }

            @Override
            public void seekTo(int position) {
                if (mMediaPlayer[0] != null) {
                    mMediaPlayer[0].seekTo(position);
                }
            }

            @Override
            public boolean isPlaying() {
                if (mMediaPlayer[0] != null) {
                    return mMediaPlayer[0].isPlaying();
                } else {
                    return false;
                }
            }

            @Override
            public int getBufferPercentage() {
                // The source is a local file, so the controller is always told 0 for buffering.
                return 0;
            }

            @Override
            public boolean isComplete() {
                // Set by the completion listener and cleared on start() or prepare, so the
                // controller can tell a finished video from a paused one.
                return mIsComplete[0];
            }

            // Called when the controller leaves the window, that is when the dialog closes; once
            // released the player is nulled, so every callback here checks for null.
            @Override
            public void exit() {
                if (mMediaPlayer[0] != null) {
                    mMediaPlayer[0].reset();
                    mMediaPlayer[0].release();
                    mMediaPlayer[0] = null;
                }
            }
        }).withVideoSurfaceView(mVideoSurface)
                .canSeekVideo(true)
                .pauseIcon(R.drawable.bt_pause).playIcon(R.drawable.bt_play)
                .build(dialog.findViewById(R.id.videoSurfaceContainer));
        controller.setTimeLengthVideo(timeLengthAuto);

        // The player is prepared only once its data source is set; if this block fails, it stays
        // unprepared and the preview shows no video.
        try {
            // Tell the MediaPlayer to play audio from STREAM_MUSIC
            mMediaPlayer[0].setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Give the MediaPlayer a data source
            mMediaPlayer[0].setDataSource(pathFile);

            // When the video is ready for playback, show the surface
            mMediaPlayer[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mVideoSurface.setVisibility(View.VISIBLE);
                    mIsComplete[0] = false;
                }
            });

            // When the video is complete, set the boolean
            mMediaPlayer[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mIsComplete[0] = true;
                }
            });
            // Prepares in the background; the surface becomes visible only in onPrepared above.
            mMediaPlayer[0].prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }

        mVideoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.toggleControllerView();
                // Returning false leaves the touch unconsumed, so other handlers on the view still
                // receive it.
                return false;
            }
        });

        frameBackgroundVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.toggleControllerView();
                return false;
            }
        });

        // BaseAction's share and delete both take a list, so the single path is wrapped once here
        // and reused by both buttons.
        List<String> list = new ArrayList<>();
        list.add(pathFile);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId())
                {
                    case R.id.btnBackPreview:dialog.dismiss();  break;
                    case R.id.btnSharePreview:
                    {
                        // Building an empty VmPolicy and installing it replaces any VM policy set
                        // earlier in the process before the share call.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        BaseAction.shareBA(service, BaseAction.TYPE_VIDEO, list, true);

                    }
                    break;
                    case R.id.btnDeletePreview:
                    {
                        MyDialog confirmDialog;
                        confirmDialog = new MyDialog(service, true);
                        confirmDialog.setContentText(service.getString(R.string.del_one_confirm))
                                .setTitleText("\u63d0\u793a").setDetermineOnClickListener(() -> {
                            DeleteMediaSuccess callBack = new DeleteMediaSuccess() {
                                @Override
                                public void deleteSuccess(boolean allDeleted, int fileCount, final ArrayList<String> paths) {
                                    // Only a full delete refreshes listings and closes the
                                    // preview; on failure the red toast appears and the dialog
                                    // remains so the user can retry or go back.
                                    if (allDeleted) {
                                        EventBus.getDefault().post(new TranferReloadFile(true, TranferReloadFile.TYPE_VIDEO));
                                        // Sticky, so a subscriber registered later, such as the
                                        // edit screen when it opens, still receives this reload
                                        // request.
                                        EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                                        Util.showGreenToast( service.getString(R.string.del_file_success, fileCount));
                                        dialog.dismiss();
                                    } else {
                                        Util.showRedToast( service.getString(R.string.del_file_fail, fileCount));
                                    }
                                }
                            };
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            BaseAction.deleteBA(service, callBack, list);
                        })
                                .show();
                    }
                    break;
                    case R.id.btnEditPreview:
                    {
                        Intent intent = new Intent(service, MainActivity.class);
                        intent.setAction(MainActivity.TYPE_EDIT_FM);
                        // NEW_TASK is required to start an activity from a non-Activity context;
                        // CLEAR_TASK also removes any activities already in that task before
                        // MainActivity opens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        service.startActivity(intent);
                        dialog.dismiss();
                    }
                    break;
                    // Only the four buttons use this listener, so this branch closes the dialog
                    // for any other view id.
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        };

        btnBackPreview.setOnClickListener(clickListener);
        btnDeletePreview.setOnClickListener(clickListener);
        btnEditPreview.setOnClickListener(clickListener);
        btnSharePreview.setOnClickListener(clickListener);
        // Shown only after every listener is attached, so no button can be pressed before it is
        // wired.
        dialog.show();

    }
}
