/*
 * Lists the PNG screenshots of the app folder in a grid, newest first, and fills in their
 * thumbnails from a background thread. loadImages rebuilds the list and clears any selection; it
 * runs on every resume, on a TYPE_IMAGE reload event and after a share or delete. A tap opens the
 * image in ViewImageActivity unless a selection is active. While a selection is active, taps
 * toggle rows just as long presses do. countChoose tracks how many rows are chosen and shows or
 * hides the action bar.
 */
package com.dordario.screenrecorder.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.base_interface.ItemImageClick;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.view.ItemImage;
import com.dordario.screenrecorder.view.activity.ViewImageActivity;
import com.dordario.screenrecorder.view.adapter.ItemImageAdapter;
import com.jallerel.mysdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The images tab: the screenshots in the app's folder, newest first. A long press selects; the
 * selection can be shared (exported to Pictures) or deleted.
 */
public class LibraryImageFragment extends BaseFragment implements ItemImageClick {
    private View rootView;
    GridView gvImage;
    TextView tvEmpty;
    View layoutChoose;
    /**
     * Shared with the adapter, which reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<ItemImage> lstImage = new ArrayList<>();
    ItemImageAdapter itemImageAdapter;
    /**
     * Number of selected rows; zero means normal mode, where taps open images.
     */
    int countChoose = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_library_image, container, false);
    }

    @Override
    protected void init() {
        gvImage = rootView.findViewById(R.id.gvImage);
        tvEmpty = rootView.findViewById(R.id.tvEmptyImage);
        layoutChoose = rootView.findViewById(R.id.layoutChooseImage);
        rootView.findViewById(R.id.btnShareImage).setOnClickListener(this);
        rootView.findViewById(R.id.btnDeleteImage).setOnClickListener(this);
        itemImageAdapter = new ItemImageAdapter(getActivity(), lstImage, this);
        gvImage.setAdapter(itemImageAdapter);
    }

    // Captures and deletes made elsewhere (widget, popup) show when the app comes back.
    @Override
    public void onResume() {
        super.onResume();
        loadImages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {
        // Only image reloads count; video reload events are ignored here.
        if (tranferReloadFile != null && tranferReloadFile.isReload() && tranferReloadFile.getTypeMedia() == TranferReloadFile.TYPE_IMAGE) {
            loadImages();
        }
    }

    /**
     * Lists the folder's screenshots into square cells a third of the screen wide; thumbnails are
     * decoded on a worker thread and shown as they arrive.
     */
    private void loadImages() {
        // Cell side is a third of the screen width, e.g. 360 px on a screen 1080 px wide.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        File[] files = FileUntil.getAppFolder(getActivity()).listFiles((dir, name) -> name.endsWith(".png"));
        lstImage.clear();
        // New ItemImage objects start unselected, so the count must restart at zero along with
        // them.
        countChoose = 0;
        if (files != null) {
            for (File file : files) {
                lstImage.add(new ItemImage(file.getPath(), false, size, 0, file.lastModified()));
            }
        }
        // Newest first by file modification time.
        Collections.sort(lstImage, (a, b) -> Long.compare(b.getTimeCreate(), a.getTimeCreate()));
        layoutChoose.setVisibility(View.GONE);
        tvEmpty.setVisibility(lstImage.isEmpty() ? View.VISIBLE : View.GONE);
        itemImageAdapter.notifyDataSetChanged();
        // The worker iterates a copy, so clearing lstImage in a later reload cannot disturb it;
        // bitmaps from an older load then land on objects the adapter no longer shows.
        ArrayList<ItemImage> lstLoad = new ArrayList<>(lstImage);
        new Thread(() -> {
            for (ItemImage itemImage : lstLoad) {
                // Decodes the full image and crops it to a size-by-size square; the recycle option
                // frees the full bitmap once the thumbnail is made.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(itemImage.getPathImage()), size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // Adapter updates must happen on the main thread, so each thumbnail is handed over
                // through the grid's message queue.
                gvImage.post(() -> {
                    itemImage.setBitmapValue(bitmap);
                    itemImageAdapter.notifyDataSetChanged();
                });
            }
        }).start();
    }

    @Override
    public void clickItem(int position) {
        // While anything is selected, a tap toggles selection instead of opening the image.
        if (countChoose > 0) {
            longClickItem(position);
        } else {
            Intent intent = new Intent(getActivity(), ViewImageActivity.class);
            intent.setAction("view_image");
            intent.setData(Uri.fromFile(new File(lstImage.get(position).getPathImage())));
            startActivity(intent);
        }
    }

    @Override
    public boolean longClickItem(int position) {
        ItemImage itemImage = lstImage.get(position);
        itemImage.setStatusChoose(!itemImage.isStatusChoose());
        // Adding or subtracting one keeps the count equal to the number of selected rows.
        countChoose += itemImage.isStatusChoose() ? 1 : -1;
        layoutChoose.setVisibility(countChoose > 0 ? View.VISIBLE : View.GONE);
        itemImageAdapter.notifyDataSetChanged();
        // Returning true consumes the long press so no tap follows it.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Gathers the selected paths in list order for either button.
        ArrayList<String> lstChoose = new ArrayList<>();
        for (ItemImage itemImage : lstImage) {
            if (itemImage.isStatusChoose()) {
                lstChoose.add(itemImage.getPathImage());
            }
        }
        if (view.getId() == R.id.btnShareImage) {
            // Shares the chosen paths as pictures through BaseAction.
            BaseAction.shareBA(getActivity(), BaseAction.TYPE_PIC, lstChoose, true);
        } else {
            BaseAction.deleteBA(getActivity(), (success, size, paths) -> {
                if (success) {
                    Util.showGreenToast(getString(R.string.del_file_success, size));
                } else {
                    Util.showRedToast(getString(R.string.del_file_fail, size));
                }
            }, lstChoose);
        }
        // Rebuilds the list right away, which also clears the selection and hides the action bar.
        loadImages();
    }
}
