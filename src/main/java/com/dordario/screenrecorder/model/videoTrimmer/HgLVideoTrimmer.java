/*
 * Loads a local video into a VideoView and two SeekBars whose range is the video's duration in
 * milliseconds, so bar progress reads as a time. onProgressChanged keeps the start bar at or
 * before the end bar and their gap within mMaxDuration, and seeks the video to the moved bar. A
 * tap plays from the start bar while mStopAtEnd polls on the main thread and pauses at the end
 * bar. Save takes both bar values, crops every track with cut() on a new thread, and reports to
 * the OnTrimVideoListener from that thread.
 */
package com.dordario.screenrecorder.model.videoTrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.videoTrimmer.interfaces.OnHgLVideoListener;
import com.dordario.screenrecorder.model.videoTrimmer.interfaces.OnTrimVideoListener;
import com.dordario.screenrecorder.service.MyService;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Trimming view: the video above a timeline of two bars, the start and the end of the part to keep
 * (in ms). Play previews that part; save cuts it with mp4parser into a new video (FileUntil type
 * 162) on a worker thread and hands it to the OnTrimVideoListener.
 */
public class HgLVideoTrimmer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final VideoView mVideoView;
    private final ImageView mPlayView;
    private final TextView mInfoView;
    private final SeekBar mStartBar;
    private final SeekBar mEndBar;
    /**
     * Bound to the main looper, so the polling Runnable may touch the VideoView and the play icon.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnHgLVideoListener mOnHgLVideoListener;
    /**
     * Its path is read as a file path both for the duration and for cutting, so it has to name a
     * local file.
     */
    private Uri mSrc;
    // longest part that may be kept, in ms; 0 keeps no limit
    private int mMaxDuration;

    // stops the preview once it reaches the end of the chosen part
    private final Runnable mStopAtEnd = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms, so the preview can run up to about that far past the end bar
            // before it pauses.
            if (mVideoView.getCurrentPosition() >= mEndBar.getProgress()) {
                pausePreview();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the inflated layout inside this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        mVideoView = findViewById(R.id.videoTrimLoader);
        mPlayView = findViewById(R.id.iconTrimPlay);
        mInfoView = findViewById(R.id.tvTrimInfo);
        mStartBar = findViewById(R.id.seekTrimStart);
        mEndBar = findViewById(R.id.seekTrimEnd);
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);
        mPlayView.setOnClickListener(this);
        // Tapping the video acts like the play icon: it starts playback, or pauses when already
        // playing.
        mVideoView.setOnClickListener(this);
        findViewById(R.id.btCancelTrim).setOnClickListener(this);
        findViewById(R.id.btSaveTrim).setOnClickListener(this);
        mVideoView.setOnPreparedListener(mp -> {
            // Shows the first frame of the kept part as soon as the video is ready, before any
            // play tap.
            mVideoView.seekTo(mStartBar.getProgress());
            if (mOnHgLVideoListener != null) {
                mOnHgLVideoListener.onVideoPrepared();
            }
        });
        // Reaching the natural end of the video also stops the poll and shows the play icon again.
        mVideoView.setOnCompletionListener(mp -> pausePreview());
    }

    /**
     * Longest part that may be kept, in seconds; 0 or less keeps the whole video selectable.
     */
    public void setMaxDuration(int maxDuration) {
        // Converts seconds to ms, so 30 gives 30000 and -5 gives 0. Only setVideoURI and bar moves
        // read this value, so set it before setVideoURI for the end bar to start within the limit.
        mMaxDuration = Math.max(maxDuration, 0) * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnHgLVideoListener(OnHgLVideoListener onHgLVideoListener) {
        mOnHgLVideoListener = onHgLVideoListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInfoView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoURI.getPath());
            // Duration metadata is in ms; a missing value makes parseInt throw, which lands in the
            // catch with duration left at 0.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (RuntimeException | IOException e) {
            // an unreadable video leaves an empty timeline, and saving it reports the error
        }
        // Max is set before progress because setProgress clamps to the current max.
        mStartBar.setMax(duration);
        mEndBar.setMax(duration);
        mStartBar.setProgress(0);
        // A 95 s video with a 30 s limit starts with the bars at 0 and 30000; without a limit the
        // end bar sits at 95000.
        mEndBar.setProgress(mMaxDuration > 0 ? Math.min(duration, mMaxDuration) : duration);
        showInfo();
        mVideoView.setVideoURI(videoURI);
    }

    public void destroy() {
        // Removes the poll before stopping playback, so no queued check runs against the stopped
        // player.
        mHandler.removeCallbacks(mStopAtEnd);
        mVideoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btCancelTrim) {
            pausePreview();
            // Needs setOnTrimVideoListener called first, because cancel and save both call the
            // listener without a null check.
            mOnTrimVideoListener.cancelAction();
        } else if (id == R.id.btSaveTrim) {
            save();
        } else if (mVideoView.isPlaying()) {
            pausePreview();
        } else {
            // Playback always restarts at the start bar, not where the last preview paused.
            mVideoView.seekTo(mStartBar.getProgress());
            mVideoView.start();
            mPlayView.setVisibility(GONE);
            // Starts the poll that pauses playback at the end bar.
            mHandler.postDelayed(mStopAtEnd, 100);
        }
    }

    /**
     * Keeps start before end and the part within the longest allowed, moving the other bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int start = mStartBar.getProgress();
        int end = mEndBar.getProgress();
        if (seekBar == mStartBar) {
            if (end < start) {
                mEndBar.setProgress(start);
            } else if (mMaxDuration > 0 && end - start > mMaxDuration) {
                // With a 30000 ms limit and the end bar at 60000, dragging the start bar to 20000
                // moves the end bar to 50000.
                mEndBar.setProgress(start + mMaxDuration);
            }
        } else if (end < start) {
            // Dragging the end bar to 10000, below a start of 20000, pulls the start bar down to
            // 10000.
            mStartBar.setProgress(end);
        } else if (mMaxDuration > 0 && end - start > mMaxDuration) {
            mStartBar.setProgress(end - mMaxDuration);
        }
        showInfo();
        // setProgress on the other bar re-enters this method for that bar, whose checks then pass;
        // this outer seekTo runs last, so the frame shown belongs to the dragged bar.
        mVideoView.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops playback and the poll, so the preview does not fight the seeks made while
        // dragging.
        pausePreview();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showInfo() {
        // Whole seconds by integer division: bars at 12500 and 47900 show 12, 47 and a length of
        // 35.
        int start = mStartBar.getProgress() / 1000;
        int end = mEndBar.getProgress() / 1000;
        mInfoView.setText(getContext().getString(R.string.trim_info, MyService.changeCountTimeToString(start),
                MyService.changeCountTimeToString(end), MyService.changeCountTimeToString(end - start)));
    }

    private void pausePreview() {
        // Cancels any queued poll so it cannot keep running after the pause.
        mHandler.removeCallbacks(mStopAtEnd);
        mVideoView.pause();
        mPlayView.setVisibility(VISIBLE);
    }

    private void save() {
        pausePreview();
        // Takes the bar values on the UI thread, so later bar moves do not change a cut already
        // running.
        final int start = mStartBar.getProgress();
        final int end = mEndBar.getProgress();
        // getFileName picks a free name but creates no file; the file appears only when cut opens
        // its stream.
        final File dst = new File(FileUntil.getFileName(getContext(), FileUntil.TYPE_EDIT));
        final String error = getContext().getString(R.string.trim_fail);
        // Runs on the UI thread, before the worker thread starts.
        mOnTrimVideoListener.onTrimStarted();
        new Thread(() -> {
            try {
                cut(new File(mSrc.getPath()), dst, start, end);
                // getResult and onError run on the worker thread, so the listener has to post any
                // UI change to the main thread itself.
                mOnTrimVideoListener.getResult(Uri.fromFile(dst));
            } catch (Exception e) {
                // Any failure, including an empty range, deletes the partly written output before
                // the error text read earlier is reported.
                dst.delete();
                mOnTrimVideoListener.onError(error);
            }
        }).start();
    }

    /**
     * Writes the samples of every track from startMs to endMs into dst. A video can only begin at
     * a sync sample, so the start moves back to the last one at or before it.
     */
    private static void cut(File src, File dst, long startMs, long endMs) throws IOException {
        if (endMs <= startMs) {
            // An unreadable video leaves both bars at 0 and fails here, which ends in onError.
            throw new IOException("empty range");
        }
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        // Empties the movie so only the cropped tracks added below are written.
        movie.setTracks(new LinkedList<>());
        double start = startMs / 1000.0;
        double end = endMs / 1000.0;
        // The first track that lists sync samples sets the snapped start for every track, which
        // keeps the tracks aligned.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
                break;
            }
        }
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            double time = 0;
            long from = -1;
            long to = 0;
            for (int i = 0; i < durations.length; i++) {
                // from is the first sample starting at or after start, and to is one past the last
                // sample starting before end. With 0.5 s samples, a start of 2.0 and an end of 5.0
                // give from 4 and to 10, keeping samples 4 to 9.
                if (from < 0 && time >= start) {
                    from = i;
                }
                if (time < end) {
                    to = i + 1;
                }
                // Sample durations are in timescale units, and dividing by the timescale turns
                // them into seconds.
                time += (double) durations[i] / track.getTrackMetaData().getTimescale();
            }
            // A range beyond the track's end, or one too short to hold any sample, fails instead
            // of writing an empty track.
            if (from < 0 || to <= from) {
                throw new IOException("no samples in range");
            }
            movie.addTrack(new CroppedTrack(track, from, to));
        }
        Container out = new DefaultMp4Builder().build(movie);
        // try-with-resources closes the stream even when writing the built container fails.
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            out.writeContainer(fos.getChannel());
        }
    }

    /**
     * Returns the start time of the last sync sample at or before start. With 0.5 s samples and
     * sync samples 1, 5 and 9 (at 0, 2.0 and 4.0 s), a start of 3.2 returns 2.0.
     */
    private static double syncTimeBefore(Track track, double start) throws IOException {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double time = 0;
        double found = -1;
        int sync = 0;
        for (int i = 0; i < durations.length && time <= start; i++) {
            // Sync sample numbers are 1-based and ascending, hence the i + 1 and a single cursor
            // that only moves forward.
            if (sync < syncSamples.length && syncSamples[sync] == i + 1) {
                found = time;
                sync++;
            }
            time += (double) durations[i] / track.getTrackMetaData().getTimescale();
        }
        if (found < 0) {
            // Reached when the first sync sample begins after start, for example a start of 0.3 s
            // with the first sync sample at 0.5 s.
            throw new IOException("no sync sample before the start");
        }
        return found;
    }
}
