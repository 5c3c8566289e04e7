package com.dordario.screenrecorder.view.library_video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * SurfaceView for a video that sizes itself to the video's aspect ratio inside its container.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the video size to the largest that fits the container. Example: container 1000x1500,
     * video 1080x1920 gives 843x1500. A video without size keeps the current layout.
     */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        // Without a positive video size the ratios below would divide by zero, so the current
        // layout is kept until the player reports a size.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The smaller ratio makes both sides fit; the other side ends up shorter than the
        // container.
        float scale = Math.min((float) surfaceWidth / videoWidth, (float) surfaceHeight / videoHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The cast truncates, so the size never exceeds the container: 1080 x 1500/1920 = 843.75
        // gives 843.
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        setLayoutParams(params);
    }
}
