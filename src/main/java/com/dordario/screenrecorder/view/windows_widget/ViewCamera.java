/*
 * The camera's life follows the TextureView surface: it opens when the surface becomes available
 * and is released when the surface is destroyed or opening fails. onMove debounces the buttons
 * with one reusable runnable, and previewSize reports the camera's preview dimensions to callers.
 */
package com.dordario.screenrecorder.view.windows_widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.model.tranfer.TranferAction;
import com.dordario.screenrecorder.model.tranfer.TranferCloseViewCamera;
import com.dordario.screenrecorder.model.tranfer.TranferErrorCamera;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Floating front-camera bubble. MyService drags it by viewTextureCamera and resizes layout; the
 * close and refresh buttons post the events MyService handles. A camera that cannot be opened
 * posts TranferErrorCamera, which removes the bubble.
 */
public class ViewCamera extends RelativeLayout implements TextureView.SurfaceTextureListener {
    public RelativeLayout layout;
    private final View btnClose;
    private final View btnRefresh;
    /**
     * Null whenever no camera is held.
     */
    private Camera camera;
    /**
     * Stays 0x0 until a camera opens; it is then replaced with the camera's preview dimensions.
     */
    private Size previewSize = new Size(0, 0);
    /**
     * Kept as a field so onMove can cancel the same pending instance.
     */
    private final Runnable showButtons = () -> setButtonsVisibility(VISIBLE);

    public ViewCamera(Context context) {
        super(context);
        inflate(context, R.layout.widget_camera, this);
        layout = findViewById(R.id.layoutCamera);
        btnClose = findViewById(R.id.btnCloseCamera);
        btnRefresh = findViewById(R.id.btnRefreshCamera);
        ((TextureView) findViewById(R.id.viewTextureCamera)).setSurfaceTextureListener(this);
        btnClose.setOnClickListener(v -> EventBus.getDefault().post(new TranferCloseViewCamera(true)));
        btnRefresh.setOnClickListener(v -> EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_REFRESH)));
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Called on each move of a drag or resize: the buttons hide until the bubble rests for 1 s.
     */
    public void onMove() {
        setButtonsVisibility(INVISIBLE);
        removeCallbacks(showButtons);
        // Each move cancels the pending show and restarts the delay; moves at 0, 300 and 700 ms
        // bring the buttons back at 1700 ms.
        postDelayed(showButtons, 1000);
    }

    public void closeCamera() {
        // Does nothing without a camera, so the failure path and surface destruction can both call
        // it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setButtonsVisibility(int visibility) {
        btnClose.setVisibility(visibility);
        btnRefresh.setVisibility(visibility);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop stops at the first front camera, so info still holds that camera's data for
            // the rotation below.
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                // Routes a device with no front camera into the same error path as a failed open.
                throw new IOException("no front camera");
            }
            // Takes the camera's current preview size as it is; it is not chosen to match the
            // view.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = new Size(size.width, size.height);
            // Portrait display: the front camera's mirrored image needs the inverse rotation.
            camera.setDisplayOrientation((360 - info.orientation) % 360);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCamera();
            // Posting defers the event until this callback has returned, so subscribers that
            // remove the bubble act afterwards.
            post(() -> EventBus.getDefault().post(new TranferErrorCamera(true)));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself once the camera
        // has let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
