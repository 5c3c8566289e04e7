/*
 * Keeps three static video lists that the library pages read: all videos, the originals, and those
 * whose name starts with "Edit_". loadVideos reads the folder on a single background thread,
 * reusing items already known, and hands the sorted result to showVideos on the main thread.
 * showVideos refills the lists and calls refreshLists, which posts a reload event and updates the
 * count. Deletes go through removeVideo and refreshLists instead of a full reload, whether they
 * come from the selection bar here or from another screen through TranferUpdCountVideoInHome. The
 * pages report their selection to this fragment as TranferVideoSelect events.
 */
package com.dordario.screenrecorder.view.fragment.library_video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.model.tranfer.TranferUpdCountVideoInHome;
import com.dordario.screenrecorder.model.tranfer.TranferUpdateListVideo;
import com.dordario.screenrecorder.model.tranfer.TranferVideoSelect;
import com.dordario.screenrecorder.view.ItemVideo;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.adapter.PagerLibraryVideoAdapter;
import com.dordario.screenrecorder.view.fragment.edit_video.HomeEditVideoFragment;
import com.jallerel.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The works tab. Loads the videos of the app's folder, newest first with their thumbnails, into the
 * shared lists the library pages read (all; the recordings; the trimmed or merged "Edit_" ones),
 * shows their count and, while rows are selected, a bar to delete them.
 */
public class HomeLibraryVideoFragment extends BaseFragment {
    /**
     * Changed only on the main thread, in showVideos and removeVideo; the loader thread builds its
     * own list.
     */
    public static ArrayList<ItemVideo> lstPathAllVideo = new ArrayList<>();
    /**
     * The edit and origin lists hold copies of the items in lstPathAllVideo, so the same video is
     * a different object in each list.
     */
    public static ArrayList<ItemVideo> lstPathEditVideo = new ArrayList<>();
    public static ArrayList<ItemVideo> lstPathOriginVideo = new ArrayList<>();
    // one loader thread, so reloads finish in the order they were asked for
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private View rootView;
    private TextView tvCountVideo;
    private TextView tvCountSelect;
    private View layoutSelect;
    /**
     * The page that reported the selection, reused as the target of the delete event.
     */
    private int locationSelect;
    private final ArrayList<String> lstSelect = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_library_video, container, false);
    }

    @Override
    protected void init() {
        tvCountVideo = rootView.findViewById(R.id.tvCountVideo);
        tvCountSelect = rootView.findViewById(R.id.tvCountSelect);
        layoutSelect = rootView.findViewById(R.id.layoutSelectVideo);
        rootView.findViewById(R.id.btnDeleteSelect).setOnClickListener(this);
        ViewPager viewPager = rootView.findViewById(R.id.vpLibraryVideo);
        viewPager.setAdapter(new PagerLibraryVideoAdapter(getChildFragmentManager()));
        loadVideos();
    }

    /**
     * Lists the folder on the loader thread. Videos already listed keep their item (thumbnail and
     * selection); new ones get a thumbnail from their first frame.
     */
    private void loadVideos() {
        // Set before queueing and cleared in showVideos, so edit reload events that arrive during
        // a load are dropped rather than starting another load.
        HomeEditVideoFragment.isLoading = true;
        // The application context keeps the background task from holding on to the activity.
        Context context = requireContext().getApplicationContext();
        // Built on the main thread before the task is queued, so the worker never reads the shared
        // list itself.
        HashMap<String, ItemVideo> known = new HashMap<>();
        for (ItemVideo itemVideo : lstPathAllVideo) {
            known.put(itemVideo.getPathVideo(), itemVideo);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            ArrayList<ItemVideo> lstVideo = new ArrayList<>();
            for (File file : FileUntil.getAppFolder(context).listFiles((dir, name) -> name.endsWith(".mp4"))) {
                // Matches by absolute path; a known video keeps its thumbnail and selection and
                // needs no frame extraction.
                ItemVideo itemVideo = known.get(file.getAbsolutePath());
                if (itemVideo == null) {
                    itemVideo = new ItemVideo(file.getAbsolutePath(), ItemVideo.TYPE_STOP, file.lastModified());
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(file.getAbsolutePath());
                        // The frame at time 0 becomes the thumbnail.
                        itemVideo.setBitmap(retriever.getFrameAtTime(0));
                        retriever.release();
                    } catch (RuntimeException | IOException e) {
                        // no thumbnail: the row keeps its placeholder
                    }
                }
                lstVideo.add(itemVideo);
            }
            // Newest first by file modification time.
            Collections.sort(lstVideo, (a, b) -> Long.compare(b.getDate(), a.getDate()));
            // The shared lists are replaced only on the main thread.
            handler.post(() -> showVideos(lstVideo));
        });
    }

    private void showVideos(ArrayList<ItemVideo> lstVideo) {
        lstPathAllVideo.clear();
        lstPathAllVideo.addAll(lstVideo);
        lstPathEditVideo.clear();
        lstPathOriginVideo.clear();
        for (ItemVideo itemVideo : lstVideo) {
            // Classifies by file name: "Edit_clip.mp4" goes to the edit list and "rec.mp4" to the
            // originals.
            if (new File(itemVideo.getPathVideo()).getName().startsWith("Edit_")) {
                lstPathEditVideo.add(new ItemVideo(itemVideo));
            } else {
                lstPathOriginVideo.add(new ItemVideo(itemVideo));
            }
        }
        HomeEditVideoFragment.isLoading = false;
        refreshLists();
    }

    private void refreshLists() {
        // Posted with TYPE_ALL_VIDEO so the pages reload from the shared lists.
        EventBus.getDefault().post(new TranferUpdateListVideo(TranferUpdCountVideoInHome.TYPE_ALL_VIDEO, TranferUpdateListVideo.TYPE_UPDATE_RELOAD, null));
        tvCountVideo.setText(tvCountVideo.getResources().getString(R.string.works_count, lstPathAllVideo.size()));
    }

    private void removeVideo(String path) {
        for (ArrayList<ItemVideo> lstVideo : Arrays.asList(lstPathAllVideo, lstPathOriginVideo, lstPathEditVideo)) {
            for (Iterator<ItemVideo> iterator = lstVideo.iterator(); iterator.hasNext(); ) {
                // Matches by path because each list holds its own copies; every entry with that
                // path is removed.
                if (iterator.next().getPathVideo().equals(path)) {
                    iterator.remove();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {
        if (tranferReloadFile.isReload() && tranferReloadFile.getTypeMedia() == TranferReloadFile.TYPE_VIDEO) {
            loadVideos();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkReloadFileEdit(TranferReloadFileEdit tranferReloadFileEdit) {
        // An edit reload that arrives while a load is running is dropped rather than queued.
        if (tranferReloadFileEdit.isReload() && !HomeEditVideoFragment.isLoading) {
            loadVideos();
        }
    }

    /**
     * A list deleted the video's file (or, after TYPE_UPDATE_AFTER_RELOAD, already dropped its
     * row): it leaves every list and the count follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdCountVideo(TranferUpdCountVideoInHome tranferUpdCountVideoInHome) {
        removeVideo(tranferUpdCountVideoInHome.getVideoPath());
        refreshLists();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkVideoSelect(TranferVideoSelect tranferVideoSelect) {
        locationSelect = tranferVideoSelect.getLocation();
        lstSelect.clear();
        // A null list clears the selection.
        if (tranferVideoSelect.getLstVideo() != null) {
            lstSelect.addAll(tranferVideoSelect.getLstVideo());
        }
        tvCountSelect.setText(getString(R.string.works_selected, tranferVideoSelect.getCount()));
        layoutSelect.setVisibility(tranferVideoSelect.isShow() ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection bar's delete: the page drops the deleted rows from its selection and list.
     */
    @Override
    public void onClick(View view) {
        // Copied at click time so that selection events arriving while the dialog is open do not
        // change what gets deleted.
        ArrayList<String> lstDelete = new ArrayList<>(lstSelect);
        new MyDialog(getActivity()).setTitleText(getString(R.string.notify)).setContentText(getString(R.string.del_one_confirm)).setDetermineOnClickListener(() ->
                BaseAction.deleteBA(getActivity(), (success, size, lstDeleted) -> {
                    // Only the paths actually deleted are reported to the page at locationSelect
                    // and removed from the lists, even when some deletes fail.
                    EventBus.getDefault().post(new TranferUpdateListVideo(locationSelect, TranferUpdateListVideo.TYPE_UPDATE_DELETE, lstDeleted));
                    for (String path : lstDeleted) {
                        removeVideo(path);
                    }
                    refreshLists();
                    layoutSelect.setVisibility(View.GONE);
                    if (success) {
                        Util.showGreenToast(getString(R.string.del_file_success, size));
                    } else {
                        // The failure count is the number asked for minus the number deleted, e.g.
                        // 5 selected and 3 removed shows 2.
                        Util.showRedToast(getString(R.string.del_file_fail, lstDelete.size() - size));
                    }
                }, lstDelete)).show();
    }
}
