/*
 * Runs the works tab end to end with Robolectric: MP4 files are written into the app folder with
 * mp4parser and given metadata through the retriever shadow, then MainActivity lists them and its
 * rows open the player, the share chooser, rename and delete dialogs, the trim screen and a
 * selection bar. Every built activity is kept in activities and torn down after the test, and
 * EventBus subscribers left by other test classes are dropped first, because the works lists are
 * static. Loading is tracked by the static HomeEditVideoFragment.isLoading flag, so waitFor polls
 * it, sleeping and advancing the main looper, before rows are read. Rows are reached through
 * RecyclerView view holders, and dialogs through ShadowDialog's list of shown dialogs.
 */
package com.dordario.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.activity.ActivityPlayVideo;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.dordario.screenrecorder.view.activity.VideoTrimActivity;
import com.dordario.screenrecorder.view.fragment.edit_video.HomeEditVideoFragment;
import com.dordario.screenrecorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.dordario.screenrecorder.view.fragment.library_video.LibraryEditVideoFragment;
import com.dordario.screenrecorder.view.fragment.library_video.LibraryOriginVideoFragment;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The works tab: the video list, playing, sharing, renaming, deleting, trimming and
 * selecting, run through MainActivity, ActivityPlayVideo and VideoTrimActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksTabTest {
    /**
     * The folder where the app looks for recordings; every test writes its MP4 files here and
     * checks what remains afterwards.
     */
    private File folder;
    /**
     * Controllers of every activity a test builds, so tearDown can pause, stop and destroy them in
     * order of creation.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        folder = FileUntil.getAppFolder(RuntimeEnvironment.getApplication());
        // screens that other test classes left open would still share the works lists
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // Iterates over a copy of the keys because unregister removes entries from the same map.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof Fragment || subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits until no list load is running before the screens are destroyed, and fails the test
        // if loading never ends.
        waitFor(() -> !HomeEditVideoFragment.isLoading);
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idle() {
        // Unlike a plain idle, this moves the looper clock 500 ms forward, so short delayed posts
        // such as dialog animations or reload timers also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, each time sleeping 10 ms on the test thread and then advancing
        // the looper 500 ms, so work off the main thread gets real time and its results posted to
        // the main thread get run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The final check turns a timeout into a test failure instead of a silent return, and the
        // last idle runs what the condition's change has posted.
        assertTrue(condition.getAsBoolean());
        idle();
    }

    /** A 10 s MP4 of ten 1 s samples of 100 KB, every other one a sync sample, as the recorder's. */
    private File recording(String name, long modified) throws IOException {
        File file = new File(folder, name);
        TrackMetaData meta = new TrackMetaData();
        // With a timescale of 1000, each sample duration of 1000 below is 1 s, so the ten samples
        // give 10 s.
        meta.setTimescale(1000);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("video") {
            public SampleDescriptionBox getSampleDescriptionBox() {
                SampleDescriptionBox box = new SampleDescriptionBox();
                // A visual sample entry in the description box, together with the "vide" handler,
                // makes the track a video track.
                box.addBox(new VisualSampleEntry(VisualSampleEntry.TYPE3));
                return box;
            }

            public long[] getSampleDurations() {
                long[] durations = new long[10];
                Arrays.fill(durations, 1000);
                return durations;
            }

            public long[] getSyncSamples() {
                // Sync sample numbers are 1-based, so the keyframes start at 0, 2, 4, 6 and 8 s;
                // the 2 s and 6 s trim bounds used below both land on keyframe starts.
                return new long[]{1, 3, 5, 7, 9};
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return "vide";
            }

            public List<Sample> getSamples() {
                List<Sample> samples = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    // Ten samples of 104,858 bytes add up to 1,048,580 bytes, just over 1,048,576,
                    // which the list is expected to show as "1.0 MB".
                    samples.add(new SampleImpl(ByteBuffer.allocate(104858)));
                }
                return samples;
            }

            public void close() {
            }
        });
        try (FileOutputStream out = new FileOutputStream(file)) {
            // DefaultMp4Builder writes the movie and track headers from this track, and durationMs
            // later reads the duration back from that header.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // The works list is ordered by modification time, so each test gives its files distinct
        // times to set their order.
        assertTrue(file.setLastModified(modified));
        // the platform's decoder is not in Robolectric: it answers what a device reads from the file
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        return file;
    }

    /**
     * Converts the movie header duration from timescale units to milliseconds; for example, 4000
     * units at timescale 1000 give 4000 ms, which is what the trim test expects.
     */
    private static long durationMs(File file) throws IOException {
        try (IsoFile isoFile = new IsoFile(file.getPath())) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    private MainActivity openWorks() throws InterruptedException {
        // Each MainActivity is recorded in activities before use so it is destroyed even if an
        // assertion fails later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(main);
        main.get().findViewById(R.id.rb_works).performClick();
        idle();
        // Switching to the works tab starts a list load, and rows are not counted until it
        // finishes.
        waitFor(() -> !HomeEditVideoFragment.isLoading);
        return main.get();
    }

    private static View row(MainActivity main, int position) {
        // findViewHolderForAdapterPosition only returns rows that are laid out; the lists here are
        // short enough for every row to be on screen.
        RecyclerView list = main.findViewById(R.id.rcvAllVideo);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A real long press: the click that follows it is swallowed by the row. */
    private static void longPress(View row) {
        row.performLongClick();
        row.performClick();
    }

    private static int rows(MainActivity main) {
        // Counts items in the adapter, so it stays correct even for rows that are not laid out.
        return ((RecyclerView) main.findViewById(R.id.rcvAllVideo)).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MyDialog confirmDialog() {
        // Scans the shown dialogs from newest to oldest and returns the most recent MyDialog still
        // showing, or null if there is none; closed dialogs stay in the list, hence the isShowing
        // check.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof MyDialog && dialog.isShowing()) {
                return (MyDialog) dialog;
            }
        }
        return null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Built with setup() and recorded in activities, like the main activity, so tearDown
        // destroys it too.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private VideoTrimActivity openTrim(MainActivity main) {
        // The cut button on the first row, which is the newest file, queues the trim screen's
        // Intent; the test checks its target before building it.
        row(main, 0).findViewById(R.id.btnCutVideo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), intent.getComponent().getClassName());
        return start(VideoTrimActivity.class, intent);
    }

    @Test
    public void listsRecordingsNewestFirstWithDetails_orTheEmptyLabel() throws Exception {
        MainActivity main = openWorks();
        // No files exist yet, so the empty label is shown before the three recordings are written.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyAllVideo).getVisibility());

        // The files are written out of order; their times put c newest (300 s after a) and b in
        // between, so the expected list order is c, b, a.
        recording("Record_a.mp4", 1_600_000_000_000L);
        File newest = recording("Record_c.mp4", 1_600_000_300_000L);
        recording("Record_b.mp4", 1_600_000_100_000L);
        Bitmap frame = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // A 7 × 5 frame at time 0 for the newest file only; the row's thumbnail width of 7 shows
        // that this frame was used.
        ShadowMediaMetadataRetriever.addFrame(newest.getPath(), 0, frame);
        // Posting a reload event makes the open works tab read the folder again without restarting
        // the activity.
        EventBus.getDefault().post(new TranferReloadFile(true, TranferReloadFile.TYPE_VIDEO));
        waitFor(() -> !HomeEditVideoFragment.isLoading);

        assertEquals(View.GONE, main.findViewById(R.id.tvEmptyAllVideo).getVisibility());
        assertEquals("共 3 个视频", text(main.getWindow().getDecorView(), R.id.tvCountVideo));
        assertEquals(3, rows(main));
        assertEquals("Record_c.mp4", text(row(main, 0), R.id.videoNameItemVideo));
        assertEquals("Record_b.mp4", text(row(main, 1), R.id.videoNameItemVideo));
        assertEquals("Record_a.mp4", text(row(main, 2), R.id.videoNameItemVideo));
        assertEquals("1.0 MB", text(row(main, 0), R.id.videoZiseItemVideo));
        // "00:10" comes from the 10000 ms duration registered with the retriever shadow, not from
        // parsing the file.
        assertEquals("00:10", text(row(main, 0), R.id.tvSumTimeItemVideo));
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row(main, 0).findViewById(R.id.imgThumnail)).getDrawable();
        assertEquals(7, thumbnail.getBitmap().getWidth());
    }

    @Test
    public void unreadableRecordingIsListedWithoutDuration() throws Exception {
        File broken = recording("Record_a.mp4", 1_600_000_000_000L);
        // Makes the retriever throw for this file, so the row must still appear, with its duration
        // shown as "00:00".
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new RuntimeException("setDataSource failed"));
        MainActivity main = openWorks();

        assertEquals(1, rows(main));
        assertEquals("00:00", text(row(main, 0), R.id.tvSumTimeItemVideo));
    }

    @Test
    public void tapPlaysTheVideo_andDeletingThereRemovesFileAndRow() throws Exception {
        recording("Record_a.mp4", 1_600_000_000_000L);
        File video = recording("Record_b.mp4", 1_600_000_100_000L);
        // Registers a 10 s duration with no preparation delay, so the player can start as soon as
        // the activity is set up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from now on, so the last one can be checked for
        // playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = openWorks();

        row(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The player receives the file path as the Intent's action; row 0 is Record_b because it
        // is the newer file.
        assertEquals(video.getPath(), intent.getAction());
        ActivityPlayVideo play = start(ActivityPlayVideo.class, intent);
        idle();
        assertEquals("Record_b.mp4", text(play.getWindow().getDecorView(), R.id.tvNamePlayVideo));
        assertTrue(players.get(players.size() - 1).isPlaying());

        // Deleting from the player needs the confirmation dialog; after confirming, the file is
        // gone, the player finishes and the open works list drops the row.
        play.findViewById(R.id.btnDeletePlayVideo).performClick();
        confirmDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
        assertFalse(video.exists());
        assertTrue(play.isFinishing());
        assertEquals("已删除 1 个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(main));
        assertEquals("Record_a.mp4", text(row(main, 0), R.id.videoNameItemVideo));
        assertEquals("共 1 个视频", text(main.getWindow().getDecorView(), R.id.tvCountVideo));
    }

    @Test
    public void rowSharesRenamesAndDeletes() throws Exception {
        File video = recording("Record_a.mp4", 1_600_000_000_000L);
        MainActivity main = openWorks();

        row(main, 0).findViewById(R.id.btnShareSelectVideo).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send Intent, whose EXTRA_STREAM must be a content URI from the
        // app's file provider, not a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dordario.screenrecorder.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Record_a.mp4"));

        row(main, 0).findViewById(R.id.btnEditItemVideo).performClick();
        // Confirming the rename dialog with its text untouched is refused with an "invalid name"
        // toast and leaves the file in place.
        confirmDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
        assertEquals("请输入一个有效的文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(video.exists());

        row(main, 0).findViewById(R.id.btnEditItemVideo).performClick();
        MyDialog rename = confirmDialog();
        ((EditText) rename.findViewById(R.id.dialog_editText)).setText("holiday");
        // The new name is entered without an extension, and the renamed file is expected as
        // holiday.mp4.
        rename.findViewById(R.id.dialog_determine).performClick();
        idle();
        waitFor(() -> !HomeEditVideoFragment.isLoading);
        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertEquals("holiday.mp4", text(row(main, 0), R.id.videoNameItemVideo));

        row(main, 0).findViewById(R.id.btnDeleteItemVideo).performClick();
        // The delete button alone only opens the confirmation dialog; the file is removed only
        // after confirming.
        assertTrue(renamed.exists());
        MyDialog confirm = confirmDialog();
        assertEquals("确定要删除吗？", text(confirm.getWindow().getDecorView(), R.id.dialog_content));
        confirm.findViewById(R.id.dialog_determine).performClick();
        idle();
        waitFor(() -> !HomeEditVideoFragment.isLoading);
        assertFalse(renamed.exists());
        assertEquals("已删除 1 个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyAllVideo).getVisibility());
    }

    @Test
    public void trimKeepsTwoToSixSeconds_asANewVideoInTheList() throws Exception {
        File video = recording("Record_a.mp4", 1_600_000_000_000L);
        MainActivity main = openWorks();
        VideoTrimActivity trim = openTrim(main);

        ((SeekBar) trim.findViewById(R.id.seekTrimStart)).setProgress(2000);
        ((SeekBar) trim.findViewById(R.id.seekTrimEnd)).setProgress(6000);
        // Progress is in milliseconds: a start of 2000 and an end of 6000 are shown as 00:02 and
        // 00:06, with a length of 6000 − 2000 = 4000 ms, shown as 00:04.
        assertEquals("开始 00:02　结束 00:06　时长 00:04", text(trim.getWindow().getDecorView(), R.id.tvTrimInfo));
        trim.findViewById(R.id.btSaveTrim).performClick();
        // Saving does not show its result dialog at once, so the test waits until a MyDialog is
        // showing.
        waitFor(() -> confirmDialog() != null);
        assertEquals("视频剪切成功!", text(confirmDialog().getWindow().getDecorView(), R.id.dialog_content));
        confirmDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
        waitFor(() -> !HomeEditVideoFragment.isLoading);

        assertTrue(trim.isFinishing());
        assertEquals(2, rows(main));
        // The newest entry in the shared list is the trimmed copy; the original keeps its 10000 ms
        // while the copy has 4000 ms.
        File edited = new File(HomeLibraryVideoFragment.lstPathAllVideo.get(0).getPathVideo());
        assertTrue(edited.getName().startsWith("Edit_"));
        assertEquals(4000, durationMs(edited));
        assertEquals(10000, durationMs(video));
        // The trimmed file is also the first entry of the edited-videos list.
        assertEquals(edited.getPath(), HomeLibraryVideoFragment.lstPathEditVideo.get(0).getPathVideo());
    }

    @Test
    public void trimOfAnEmptyRangeReportsAnError() throws Exception {
        recording("Record_a.mp4", 1_600_000_000_000L);
        VideoTrimActivity trim = openTrim(openWorks());

        ((SeekBar) trim.findViewById(R.id.seekTrimStart)).setProgress(5000);
        ((SeekBar) trim.findViewById(R.id.seekTrimEnd)).setProgress(5000);
        trim.findViewById(R.id.btSaveTrim).performClick();
        waitFor(() -> "无法剪切所选片段".equals(ShadowToast.getTextOfLatestToast()));
        // The folder still holds only the original, so no partial output file is left behind, and
        // the trim screen stays open.
        assertEquals(1, folder.list().length);
        assertFalse(trim.isFinishing());
    }

    @Test
    public void longPressSelectsRows_countFollows_andTheBarDeletesThem() throws Exception {
        File a = recording("Record_a.mp4", 1_600_000_000_000L);
        File b = recording("Record_b.mp4", 1_600_000_100_000L);
        File c = recording("Record_c.mp4", 1_600_000_200_000L);
        MainActivity main = openWorks();
        View bar = main.findViewById(R.id.layoutSelectVideo);
        assertEquals(View.GONE, bar.getVisibility());

        // The first long press enters selection mode: the bar shows, the count reads 1 and the
        // row's check mark is visible.
        longPress(row(main, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("已选择 1 个视频", text(bar, R.id.tvCountSelect));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imgChooseItemVideo).getVisibility());
        longPress(row(main, 1));
        assertEquals("已选择 2 个视频", text(bar, R.id.tvCountSelect));
        longPress(row(main, 2));
        assertEquals("已选择 3 个视频", text(bar, R.id.tvCountSelect));
        // A second long press on the same row deselects it, so the count goes from 3 back to 2.
        longPress(row(main, 2));
        assertEquals("已选择 2 个视频", text(bar, R.id.tvCountSelect));

        // Rows 0 and 1 are c and b (newest first), so deleting the selection removes those two
        // files and keeps a.
        bar.findViewById(R.id.btnDeleteSelect).performClick();
        confirmDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
        assertFalse(c.exists());
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals("已删除 2 个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, rows(main));

        // selection mode has ended: a tap plays the remaining video again
        row(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(a.getPath(), intent.getAction());
    }

    /** Selects two neighbouring rows of a page, deletes them with the bar, then taps the row left. */
    private static void deleteTwoThenPlayTheLast(MainActivity main, int list, String last) {
        // The page's own list is used, not the works list, because the original and edited pages
        // each keep their own rows and selection.
        RecyclerView rows = main.findViewById(list);
        longPress(rows.findViewHolderForAdapterPosition(0).itemView);
        longPress(rows.findViewHolderForAdapterPosition(1).itemView);
        main.findViewById(R.id.btnDeleteSelect).performClick();
        confirmDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Skips any queued Intent that is not for ActivityPlayVideo and stops at the first one
        // that is.
        while (intent != null && !ActivityPlayVideo.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(last, intent.getAction());
    }

    /** The original and edited pages, which no screen opens, hosted over the works tab. */
    @Test
    public void originalAndEditedPagesDropTheirDeletedSelection_andSelectionModeEnds() throws Exception {
        File a = recording("Record_a.mp4", 1_600_000_000_000L);
        recording("Record_b.mp4", 1_600_000_100_000L);
        recording("Record_c.mp4", 1_600_000_200_000L);
        // Edit_ files are given earlier times than the Record_ files, so on every list they sort
        // after the recordings.
        File editA = recording("Edit_a.mp4", 1_500_000_000_000L);
        recording("Edit_b.mp4", 1_500_000_100_000L);
        recording("Edit_c.mp4", 1_500_000_200_000L);
        MainActivity main = openWorks();
        // A container with a generated id is added over the works tab so both pages can be
        // attached to the activity with commitNow.
        FrameLayout host = new FrameLayout(main);
        host.setId(View.generateViewId());
        main.addContentView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.getSupportFragmentManager().beginTransaction().add(host.getId(), new LibraryOriginVideoFragment())
                .add(host.getId(), new LibraryEditVideoFragment()).commitNow();
        idle();

        // On each page rows 0 and 1 are the two newest files (c and b), so the row left and played
        // is the oldest, a.
        deleteTwoThenPlayTheLast(main, R.id.rcvVideoGoc, a.getPath());
        deleteTwoThenPlayTheLast(main, R.id.rcvVideoEdit, editA.getPath());
        // The works list has dropped all four deleted files, leaving Record_a and Edit_a.
        assertEquals(2, rows(main));
        // the works list, whose own selection was empty, selects again
        longPress(row(main, 0));
        // A count of 1 shows that the works list did not carry over the selections made on the
        // other two pages.
        assertEquals("已选择 1 个视频", text(main.findViewById(R.id.layoutSelectVideo), R.id.tvCountSelect));
    }
}
