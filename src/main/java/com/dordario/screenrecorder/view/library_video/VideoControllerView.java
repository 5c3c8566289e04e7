/*
 * The Builder collects the listener, an optional surface, the icons and the seek switch, and build
 * passes them to the private constructor. The constructor inflates the layout, wires the button
 * and seek bar, adds the view full-width to the anchor and calls show. show restarts two callbacks
 * on the view's queue: a poll that refreshes bar, times, icon and keep-screen-on, and the hide
 * timer. The duration field is shared: only the poll fills it, and user seeks do nothing while it
 * is still 0.
 */
package com.dordario.screenrecorder.view.library_video;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.service.MyService;

/**
 * Play/pause button, seek bar and times laid over the bottom of a video container. It drives the
 * player only through MediaPlayerControlListener, hides itself 3 s after it was shown, and calls
 * exit() when it leaves the window (its screen or dialog closed).
 */
public class VideoControllerView extends FrameLayout {

    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isComplete();

        void exit();
    }

    public static class Builder {
        private final Context context;
        private final MediaPlayerControlListener listener;
        /**
         * Optional; when left null, updateProgress skips the keep-screen-on handling.
         */
        private SurfaceView surfaceView;
        /**
         * Defaults to false, which leaves the seek bar disabled.
         */
        private boolean canSeekVideo;
        /**
         * Drawable ids for setImageResource: pauseIcon while playing, playIcon otherwise.
         */
        private int pauseIcon;
        private int playIcon;

        public Builder(Context context, MediaPlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        public Builder pauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public Builder playIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        /**
         * Adds the controller to the bottom of anchor and shows it.
         */
        public VideoControllerView build(ViewGroup anchor) {
            return new VideoControllerView(this, anchor);
        }
    }

    private static final int SHOW_TIMEOUT = 3000;
    // Seek bar positions run 0-1000.
    private static final int SEEK_MAX = 1000;

    private final MediaPlayerControlListener player;
    private final SurfaceView surfaceView;
    private final int pauseIcon;
    private final int playIcon;
    private final ImageView btnPlay;
    private final SeekBar seekBar;
    private final TextView tvCurrent;
    private final TextView tvEnd;
    private boolean dragging;
    // Known once the video plays: before that the player may still be preparing, when asking for
    // the duration fails.
    private int duration;
    /**
     * Only hides the view; the poll then stops by itself because it reposts only while visible.
     */
    private final Runnable hide = () -> setVisibility(GONE);
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (getVisibility() == VISIBLE) {
                // Polls every 500 ms; after hide sets GONE, the next run still updates once and
                // then stops.
                postDelayed(this, 500);
            }
        }
    };

    private VideoControllerView(Builder builder, ViewGroup anchor) {
        super(builder.context);
        player = builder.listener;
        surfaceView = builder.surfaceView;
        pauseIcon = builder.pauseIcon;
        playIcon = builder.playIcon;
        inflate(builder.context, R.layout.video_controller, this);
        btnPlay = findViewById(R.id.btnControllerPlay);
        seekBar = findViewById(R.id.seekBarController);
        tvCurrent = findViewById(R.id.tvControllerCurrent);
        tvEnd = findViewById(R.id.tvControllerEnd);
        btnPlay.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                // A finished video starts again from the beginning.
                if (player.isComplete()) {
                    player.seekTo(0);
                }
                player.start();
            }
            // Refreshes the icon at once through the posted poll and restarts the 3 s hide timer.
            show();
        });
        seekBar.setEnabled(builder.canSeekVideo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // updateProgress's setProgress also fires this callback, so without fromUser every
                // poll would seek the player; duration > 0 blocks seeks until a poll has read the
                // duration.
                if (fromUser && duration > 0) {
                    // Example: duration 120000 ms, value 250 gives 30000 ms. The long cast keeps
                    // duration * 1000 from overflowing int for videos over about 35 minutes.
                    int position = (int) ((long) duration * value / SEEK_MAX);
                    player.seekTo(position);
                    tvCurrent.setText(MyService.changeCountTimeToString(position / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Keeps the controller visible for the whole drag.
                removeCallbacks(hide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Restarts the 3 s hide timer from the moment the finger lifts.
                show();
            }
        });
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        show();
    }

    public void setTimeLengthVideo(String timeLength) {
        tvEnd.setText(timeLength);
    }

    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            removeCallbacks(hide);
            setVisibility(GONE);
        } else {
            show();
        }
    }

    private void show() {
        setVisibility(VISIBLE);
        // Removing first means repeated show calls keep a single poll loop instead of stacking
        // several.
        removeCallbacks(progress);
        post(progress);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIMEOUT);
    }

    private void updateProgress() {
        boolean playing = player.isPlaying();
        // While dragging, the poll leaves the thumb under the finger; a paused, unfinished video
        // keeps its last bar and time.
        if ((playing || player.isComplete()) && !dragging) {
            duration = player.getDuration();
            int position = player.getCurrentPosition();
            if (duration > 0) {
                // Example: position 30000 ms of 120000 gives 1000 * 30000 / 120000 = 250.
                seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
                // Buffer percent is scaled to the 0-1000 range: 40 becomes 400.
                seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
            }
            tvCurrent.setText(MyService.changeCountTimeToString(position / 1000));
        }
        btnPlay.setImageResource(playing ? pauseIcon : playIcon);
        if (surfaceView != null) {
            // The screen stays on only while the video plays.
            surfaceView.setKeepScreenOn(playing);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the poll and the hide timer so neither runs on a detached view.
        removeCallbacks(progress);
        removeCallbacks(hide);
        player.exit();
    }
}
