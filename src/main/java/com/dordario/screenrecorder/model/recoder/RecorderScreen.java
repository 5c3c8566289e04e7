/*
 * Records the screen to an MP4 file with MediaRecorder fed by a VirtualDisplay over a
 * MediaProjection. startRecord reads the audio setting and requestPermission asks for missing
 * runtime permissions, with the answer arriving in onSuccsee. createMediaProject then gets a
 * projection from the stored consent or asks for consent, and recoder posts a sticky START status.
 * run, which this class does not call itself, prepares the recorder, creates the display and
 * starts. The recorder, projection, display, recording flag and output path are static, shared
 * across instances and read by CaptureScreen.
 */
package com.dordario.screenrecorder.model.recoder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.base_interface.IResnpondCapture;
import com.dordario.screenrecorder.base.base_interface.ISuccessRequesrPermission;
import com.dordario.screenrecorder.model.tranfer.TranferErrorRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferPermissiontoActivity;
import com.dordario.screenrecorder.model.tranfer.TranferRequestCaptureScreen;
import com.dordario.screenrecorder.model.tranfer.TranferStatusRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStopForeground;
import com.dordario.screenrecorder.view.activity.ActivityRequestPermission;
import com.jallerel.mysdk.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RecorderScreen implements ISuccessRequesrPermission {

    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
    /**
     * Set through SetConfig. LANDSCAPE swaps width and height both in initMediaRecoder and in
     * createVirturalDisplay, so the encoder size and the display size stay equal.
     */
    private static int mOrientation = PORTRAIT;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private Context context;
    /**
     * Each constructor replaces this shared recorder, so stopRecord and RecordPause act on the one
     * made by the newest instance.
     */
    private static MediaRecorder mediaRecorder;
    public static MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private FileUntil fileUntil;
    /**
     * Static consent intent reused across instances; it is cleared when getMediaProjection rejects
     * it.
     */
    static Intent intenData = null;

    private int WIDTH_SCREEN = 0;
    private int HEIGHT_SCREEN = 0;
    public static String TAG = "RecoderScreen";
    private static VirtualDisplay virtualDisplay;
    WindowManager windowManager;
    public static String filePath="";
    /**
     * Set true only by run after start succeeds, and cleared by stopRecord.
     */
    public static boolean recording;


    public RecorderScreen(Context context) {
        this.context = context;
        this.fileUntil = new FileUntil(context);
        getSizeScreen();
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaRecorder=new MediaRecorder();
        // On an encoder error, setting_custom_height is saved as true so later size calculations
        // drop one row, and this instance's height shrinks by one. Foreground stop is posted at
        // once. The error text, formatted as what_extra, is posted about 1 s later from a new
        // thread.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                fileUntil.writeFileBoolean("setting_custom_height", true);
                HEIGHT_SCREEN--;
                EventBus.getDefault().post(new TranferStopForeground(true));
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new TranferErrorRecoder("Error recoder: " + what + "_" + extra));
                }).start();

            }
        });
    }

    boolean enableAudio;
    // Kept while the permissions are asked for, so a resume stays a resume after the grant.
    boolean isResume;

    /**
     * Audio permission is asked for only when audio is enabled; storage permission is always asked
     * for. Missing ones go out with request code 130, and the answer arrives in onSuccsee. Below
     * Android M, permissions are granted at install, so the flow goes straight on.
     */
    public void requestPermission(boolean isResume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permisstion = new ArrayList<>();
            if (enableAudio && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permisstion.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisstion.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permisstion.isEmpty()) {
                this.isResume = isResume;
                EventBus.getDefault().postSticky(new TranferPermissiontoActivity(130, permisstion, this));
                Intent intent = new Intent(context, ActivityRequestPermission.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                //start recoder
                createMediaProject(isResume);

            }
        } else {
            createMediaProject(isResume);

        }
    }

    public static void setItenData(Intent intentData) {
        intenData = intentData;
    }

    public static Intent getItenData() {
        return intenData;
    }

    private void recoder(boolean isResume) {

        // A null projection ends the flow with a sticky STOP status instead of a START.
        if (RecorderScreen.mediaProjection == null) {

            EventBus.getDefault().postSticky(new TranferStatusRecoder(TranferStatusRecoder.STATUS_STOP, false));
            return;
        }
        new Thread(() -> {
            EventBus.getDefault().postSticky(new TranferStatusRecoder(TranferStatusRecoder.STATUS_START, isResume));
        }).start();

    }

    /**
     * Order matters: prepare must come before the recorder surface is used for the display, and
     * start comes after. recording is set only if all three steps succeed; otherwise the recorder,
     * display and projection are released and status 161 is posted with false.
     */
    public void run() {
        try {
            initMediaRecoder();
            createVirturalDisplay();
            mediaRecorder.start();
            recording = true;

        } catch (Exception e) {
            e.printStackTrace();
            // reset returns the recorder to its idle state so a later run can configure it from
            // the start.
            mediaRecorder.reset();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            EventBus.getDefault().postSticky(new TranferStatusRecoder(TranferStatusRecoder.STATUS_STOP, false));
        }

    }

    private void createMediaProject(boolean isResume) {
        Log.d(TAG, "createMediaProject: isResume:" + isResume + " intenData==null?" + (intenData == null));
        // With no stored consent, it is asked for under request code 130. A refusal only shows a
        // toast and posts no status.
        if (intenData == null) {
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            IResnpondCapture iResnpondCapture = new IResnpondCapture() {
                @Override
                public void onRespontCapture(boolean isOK, int requestCode, Intent data) {
                    if (isOK) {
                        intenData = data;
                        RecorderScreen.mediaProjection=mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) intenData.clone());
                        recoder(isResume);

                    } else {
                        Util.showRedToast(context.getString(R.string.loi_uy_quyen));
                    }

                }

            };
            Intent intent = new Intent(context, ActivityRequestPermission.class);
            intent.putExtra("type", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            EventBus.getDefault().postSticky(new TranferRequestCaptureScreen(captureIntent, 130, iResnpondCapture));
        } else {
            try {
                // The stored consent intent is cloned, as on the first-grant path. A consent the
                // system no longer accepts is dropped, and the consent is asked for again.
                mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) intenData.clone());
                Log.e(TAG, "here111");
                recoder(isResume);

            } catch (Exception ex) {
                Log.e(TAG, "crash: " + ex.getMessage());
                intenData = null;
                // intenData is now null, so this call takes the consent-request branch and
                // recurses at most once.
                createMediaProject(isResume);
            }

        }
    }

    public void startRecord(boolean isResume) {
        Log.d(TAG, "startRecord: isResume = " + isResume);
        // This must be read before requestPermission, since both the permission list and onSuccsee
        // depend on enableAudio.
        enableAudio =fileUntil.readFileBoolean("setting_enable_audio");
        requestPermission(isResume);
    }


    public void stopRecord(boolean isResumeRecord) {

        if (isRecording()) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. It
                // is logged here, and reset and the release steps still run.
                mediaRecorder.stop();
                Log.d(TAG, "Media recorder stopped.");
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "Did you get what the exception was?");
            }
            mediaRecorder.reset();
            // Shared like the recorder, so a stop from another instance releases the display
            // that run created.
            virtualDisplay.release();
            mediaProjection.stop();
            mediaProjection = null;
            // isResumeRecord true posts PAUSE with true; false posts STOP.
            EventBus.getDefault().postSticky(new TranferStatusRecoder(isResumeRecord ? TranferStatusRecoder.STATUS_PAUSE : TranferStatusRecoder.STATUS_STOP, isResumeRecord));
        }
        // The flag is cleared even when no recording was running.
        recording = false;

    }

    public void getSizeScreen() {
        Point size = new Point();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        WIDTH_SCREEN = size.x;
        HEIGHT_SCREEN = size.y;
        // The resolution setting is the video's short side in pixels; for example "720p" turns a
        // 1080 x 2340 screen into 720 x 1560. A smaller screen keeps its own size.
        int resolution = Integer.valueOf(fileUntil.readFileString("setting_resolution").replaceAll("p", "").trim());
        int shortSide = Math.min(WIDTH_SCREEN, HEIGHT_SCREEN);
        if (resolution < shortSide) {
            WIDTH_SCREEN = WIDTH_SCREEN * resolution / shortSide;
            HEIGHT_SCREEN = HEIGHT_SCREEN * resolution / shortSide;
        }
        boolean customHeight = fileUntil.readFileBoolean("setting_custom_height");
        // An odd height loses a row; for example, a 720 x 1601 screen with a 1080 setting keeps
        // its size and records at 720 x 1600. setting_custom_height removes one row whatever the
        // parity.
        if (customHeight || HEIGHT_SCREEN%2==1) {
            HEIGHT_SCREEN -= 1;
        }
    }

    /**
     * mediaRecorder.getSurface is valid only after prepare, so this must follow initMediaRecoder.
     * A failure is logged and rethrown so that run can release everything.
     */
    public void createVirturalDisplay() {

        // The display takes the screen's density; the resolution setting sets its size in
        // getSizeScreen.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        int desWidth = WIDTH_SCREEN;
        int desHeight = HEIGHT_SCREEN;
        if (mOrientation == LANDSCAPE) {
            desWidth = HEIGHT_SCREEN;
            desHeight = WIDTH_SCREEN;
        }
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG,
                    desWidth, desHeight, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                    mediaRecorder.getSurface(), null, null);

        } catch (Exception e) {
            Log.d(TAG, "createVirturalDisplay: error");
            throw e;
        }
    }


    /**
     * MediaRecorder needs this order: sources, then output format, then output file, encoders,
     * size, bit rate and frame rate, then prepare.
     */
    public void initMediaRecoder() {
        int desWidth = WIDTH_SCREEN;
        int desHeight = HEIGHT_SCREEN;

        if (enableAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (mOrientation == LANDSCAPE) {
            desWidth = HEIGHT_SCREEN;
            desHeight = WIDTH_SCREEN;
        }


        // Each run gets a new output path, published through the static filePath.
        filePath = FileUntil.getFileName(context, FileUntil.TYPE_RECORD);

        File file = new File(filePath);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
               Log.d(TAG, "create file error:"+e.getMessage());

            }
        }
        mediaRecorder.setOutputFile(filePath);
        if (enableAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(desWidth, desHeight);

        String bitRateSetting = fileUntil.readFileString("setting_bit_rate");
        int bitrate = 3;
        // The first word of the setting is taken as megabits: "8 Mbps" gives 8 × 1024 × 1024 =
        // 8,388,608 bps, and auto gives 3,145,728 bps.
        if (!bitRateSetting.equals(context.getString(R.string.auto))) bitrate = Integer.valueOf(bitRateSetting.trim().split(" ")[0].trim());
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024 * bitrate);

        String fpsSetting = fileUntil.readFileString("setting_fps");
        int fps = 30;
        if (!fpsSetting.equals(context.getString(R.string.auto)))
            fps = Integer.valueOf(fpsSetting.replaceAll("p", "").trim());
        mediaRecorder.setVideoFrameRate(fps);
        try {
            // An IOException from prepare is only logged. An unprepared recorder then fails in
            // getSurface or start, and run catches that failure.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "initMediaRecoder: " + fps + "___" + bitrate);


    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onSuccsee(boolean isPermissionAllowed, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "onRequestPermissionsResult:eeeee " + isPermissionAllowed);
            boolean recordAudioGranted=false;
            if (enableAudio) {
                recordAudioGranted = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            } else {
                recordAudioGranted = true;
            }
            boolean writeStorageGranted = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (recordAudioGranted && writeStorageGranted) {
                //start record
                Log.d(TAG, "onSuccsee: ");
                createMediaProject(isResume);
            } else {
                Util.showRedToast(context.getString(R.string.loi_uy_quyen));
            }

        }
    }


    public static void SetConfig(int orientation) {

        mOrientation = orientation;
    }
    /**
     * pause and resume exist from Android N, and nothing happens when no recording runs. Pausing
     * leaves recording true.
     */
    public static void RecordPause(boolean pause){
        if(recording && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(pause) {
                mediaRecorder.pause();
            }
            else{
                mediaRecorder.resume();
            }
        }
    }
}
