/*
 * Takes a single screenshot and saves it as a PNG. A VirtualDisplay mirrors the screen into an
 * ImageReader sized to the default display, fed by a MediaProjection. startCapture is the entry
 * point: with no display or no frame yet, it schedules startVirtual, which makes the projection
 * and display and then calls startCapture again 300 ms later. The projection is RecorderScreen's
 * while a recording runs; otherwise it comes from the static consent intent, or consent is asked
 * for through ActivityRequestPermission. After a save the display is released and the projection
 * stopped unless recording.
 */
package com.dordario.screenrecorder.model.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.base_interface.IResnpondCapture;
import com.dordario.screenrecorder.base.base_interface.SaveImageSuccess;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.model.tranfer.TranferRequestCaptureScreen;
import com.dordario.screenrecorder.view.activity.ActivityRequestPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class CaptureScreen {
    public static String TAG=CaptureScreen.class.getSimpleName();
    private  Context context;
    private int mScreenDensity=0;
    private int mScreenWidth=0;
    private int mScreenHeight=0;


    private ImageReader mImageReader=null;
    private  VirtualDisplay mVirtualDisplay=null;

    private MediaProjection mMediaProjection=null;


    /**
     * Static, so consent granted once is reused by every later CaptureScreen until it is replaced.
     */
    private  static Intent mResultData;

    SaveImageSuccess iSaveImage =null;





    public CaptureScreen(Context context, SaveImageSuccess iSaveImage) {
        this.iSaveImage=iSaveImage;
        this.context=context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // The reader holds at most one image, so save must close each image before another can be
        // acquired.
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1);

    }
    private void startScreenShot() {
        // The 5 ms delay moves the work onto the main looper, so the whole capture retry loop runs
        // on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startVirtual(), 5);
    }

    private void startVirtual() {

        if (mMediaProjection != null) {
            virtualDisplay();
        } else {
            setUpMediaProjection();
        }
    }
    public static void setResultData( Intent intent) {
        Log.d("cbf","setResultData: ");
        mResultData  = intent;
    }
     public static Intent getResultData(){
        return mResultData;
     }
    private void setUpMediaProjection() {
        if (!(mResultData == null)) {
            // While a recording runs, the recorder's projection is shared instead of a second
            // projection being made from the same consent.
            if(RecorderScreen.recording){
                mMediaProjection = RecorderScreen.mediaProjection;
            }else{
                mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mResultData);
            }

            virtualDisplay();
        } else {
            Log.d(TAG,"khacs nulll:  false");
            // With no stored consent, request code 131 tags this capture request. Capture goes on
            // only from the callback; if consent is refused, the chain simply ends.
            Intent captureIntent = getMediaProjectionManager().createScreenCaptureIntent();
            IResnpondCapture iResnpondCapture= new IResnpondCapture() {
                @Override
                public void onRespontCapture(boolean isOK, int requestCode, Intent data) {
                    if(isOK){
                        mResultData=data;
                        // The stored intent is kept and a clone is handed to getMediaProjection.
                        mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, (Intent) data.clone());
                        virtualDisplay();


                    }
                   
                }
            };
            Intent intent = new Intent(context, ActivityRequestPermission.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("type", 1);
            context.startActivity(intent);
            // The event is sticky, so the started activity still receives it if it subscribes
            // after this post.
            EventBus.getDefault().postSticky(new TranferRequestCaptureScreen(captureIntent, 131, iResnpondCapture));
        }

    }

    private MediaProjectionManager getMediaProjectionManager() {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
    private void virtualDisplay() {
        // The display is made only once per projection cycle and is reused by retries. The suffix
        // is a random number from 0 to 999.
        if (mVirtualDisplay == null) {
            int nameSuffix = new Random().nextInt(1000);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror"+nameSuffix,
                    mScreenWidth, mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
        // If no frame is ready when startCapture runs, it loops back through startScreenShot,
        // which reaches here again, retrying about every 305 ms until an image arrives.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startCapture(), 300);
    }
    public void startCapture() {

        if (mVirtualDisplay == null) {
            startScreenShot();
        } else {
            Image image = mImageReader.acquireLatestImage();
            if (image == null) {
                startScreenShot();
            } else {

                save(image);



            }
        }
    }
    private  void save(Image image){
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        // rows may be padded beyond the visible width
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Example: width 1080, pixel stride 4 and row stride 4352 give 32 padding bytes, so the
        // bitmap is 1080 + 32/4 = 1088 pixels wide.
        int rowPadding = rowStride - pixelStride * width;

        // create bitmap
        Bitmap paddedBitmap = Bitmap.createBitmap(width+rowPadding/pixelStride, height, Bitmap.Config.ARGB_8888);
        paddedBitmap.copyPixelsFromBuffer(buffer);

        // This crop drops the padding columns, keeping only the visible width.
        Bitmap bitmap = Bitmap.createBitmap(paddedBitmap, 0, 0,width,  height);
        // Closing frees the reader's single slot.
        image.close();
        if (bitmap != null) {
            try {
                // The file is created if missing and then overwritten with the PNG. The saved path
                // is passed to insertImage and then to the callback; any exception reports false
                // with a null path.
                String imagePath=FileUntil.getFileName(context, FileUntil.TYPE_CAPTURE);
                Log.d("sfas","save: "+imagePath);
                File fileImage=new File(imagePath);
                if(!fileImage.exists()){
                    fileImage.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(fileImage)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                BaseAction.getInstance().insertImage(context, imagePath);
                iSaveImage.success(true,imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                iSaveImage.success(false,null);
            }
            // The display is released after each capture; the projection is stopped only when not
            // recording, since a recording still owns the shared projection.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if(!RecorderScreen.recording) {
                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
            }
        }
    }
}
