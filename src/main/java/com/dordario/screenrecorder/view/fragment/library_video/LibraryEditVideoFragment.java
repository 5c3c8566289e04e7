/*
 * Shows the edited videos in a RecyclerView and keeps a multi-selection over them. The list is
 * held by reference from the static HomeLibraryVideoFragment.lstPathEditVideo. Taps and long
 * presses adjust countChoose from each item's isChoose flag and post a TranferVideoSelect event
 * tagged TYPE_EDIT_VIDEO, so subscribers can show or hide selection controls. Incoming
 * TranferUpdateListVideo events delete or unselect matching items. Row buttons delete one video
 * after a confirm dialog or share it, and a tap outside selection mode shows an ad, then plays the
 * video. Events arrive only between onStart and onStop, since onStop unregisters.
 */
package com.dordario.screenrecorder.view.fragment.library_video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.ads.Idelegate;
import com.dordario.screenrecorder.ads.MyAdsController;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.base_interface.DeleteMediaSuccess;
import com.dordario.screenrecorder.base.base_interface.IReloadFileDelete;
import com.dordario.screenrecorder.model.tranfer.TranferItemSelect;
import com.dordario.screenrecorder.model.tranfer.TranferUpdCountVideoInHome;
import com.dordario.screenrecorder.model.tranfer.TranferUpdateListVideo;
import com.dordario.screenrecorder.model.tranfer.TranferVideoSelect;
import com.dordario.screenrecorder.view.DialogUntil;
import com.dordario.screenrecorder.view.ItemVideo;
import com.dordario.screenrecorder.view.activity.ActivityPlayVideo;
import com.dordario.screenrecorder.view.adapter.ItemVideoLibraryAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryEditVideoFragment extends BaseFragment implements ItemVideoLibraryAdapter.OnClickButtonItem {
    private RecyclerView rcvLstVideo;
    /**
     * Same list object as HomeLibraryVideoFragment.lstPathEditVideo once assigned, so removing
     * items here also removes them from that static list.
     */
    private ArrayList<ItemVideo> lstVideo;
    /**
     * Paths of the chosen items, rebuilt from the isChoose flags whenever the selection is
     * non-empty and sent along with TranferVideoSelect.
     */
    private ArrayList<String> lstVideoChoose = new ArrayList<>();
    /**
     * Running count of chosen items, changed by one per click or event rather than recounted, so
     * every path that flips an isChoose flag must also adjust it.
     */
    private int countChoose = 0;
    TextView tvEmpty;

    View rootView;
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BaseFragment has registered it already when the view was created.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context stays null when there is no container; the adapter, dialogs, toasts and intents
        // all use it.
        if (container != null) {
            context = (Activity) container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_library_video_pager_edited, container, false);
        return rootView;
    }

    Activity context;

    @Override
    protected void init() {
        // Khởi tạo recycler view danh sách video đã chỉnh sửa
        rcvLstVideo = rootView.findViewById(R.id.rcvVideoEdit);
        tvEmpty =  rootView.findViewById(R.id.tvEmptyEditVideo);
        tvEmpty.setVisibility(View.GONE);

        // Takes the static list only on first init, so a later init keeps whatever list this
        // fragment already holds.
        if (lstVideo == null) lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
        if(lstVideo.isEmpty()){
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        itemVideoLibraryAdapter =
                new ItemVideoLibraryAdapter(context, lstVideo, 2);
        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
        itemVideoLibraryAdapter.setOnClickButtonItem(this);
        rcvLstVideo.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateLstVideo(TranferUpdateListVideo data) {
        if (data == null)
            return;
        // Only updates addressed to location 202, the one this list posts its selection under,
        // touch this list; any other event still triggers the refresh below.
        if (data.getLocation() == TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO) {
            for (int i = 0; i < lstVideo.size(); i++) {
                // A null path list matches nothing, so every item is skipped and only the refresh
                // below runs.
                if (data.getLstPathVideo() == null)
                    continue;
                for (String path : data.getLstPathVideo())
                    if (lstVideo.get(i).getPathVideo().equals(path)) {
                        switch (data.getTypeUpdate()) {
                            // Example: list [a, b, c] and paths [b]. At i = 1, b is removed and i
                            // drops to 0, then the loop raises it back to 1, so c is compared
                            // next.
                            case TranferUpdateListVideo.TYPE_UPDATE_DELETE: {
                                // Removing at i shifts the next item into i, so i steps back to
                                // compare it too; a removed chosen item leaves the selection.
                                if (lstVideo.remove(i--).isChoose())
                                    countChoose--;
                                itemVideoLibraryAdapter.isChoose = countChoose > 0;
                                break;
                            }
                            // Unselects the matching item and takes it out of the count without
                            // posting a new TranferVideoSelect.
                            case TranferUpdateListVideo.TYPE_UPDATE_VALUE: {
                                lstVideo.get(i).setChoose(false);
                                countChoose--;
                                break;
                            }
                        }
                        // Stops at the first matching path, so each item is handled at most once
                        // per event.
                        break;
                    }
            }
        }
        // Re-points to the static list after the edits, so the view shows it even if this fragment
        // held another list.
        lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
        if (itemVideoLibraryAdapter != null)
            itemVideoLibraryAdapter.notifyDataSetChanged();
        else {
            itemVideoLibraryAdapter =
                    new ItemVideoLibraryAdapter(context, lstVideo, 0);
            rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
            rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
            itemVideoLibraryAdapter.setOnClickButtonItem(this);
            rcvLstVideo.scrollToPosition(0);
        }
        checkShowTvEmpty();
    }

    /**
     * A null list counts as empty, so the label also shows when there is no data at all.
     */
    private void checkShowTvEmpty() {
        if (lstVideo == null) {
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        if(lstVideo.isEmpty()){
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list can change while the fragment is stopped and not listening, so the label is
        // rechecked each time it becomes visible.
        checkShowTvEmpty();
    }

    private ItemVideoLibraryAdapter itemVideoLibraryAdapter;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void clickButton(final int task, final int position, final String pathVideo, final int extra) {
        // Both actions work on a one-element list holding only the tapped path.
        ArrayList<String> selectedMedias = new ArrayList<>();
        selectedMedias.add(pathVideo);

        switch (task) {
            case TYPE_BUTTON_DELETE: {
                DialogUntil.OnResultClickDialog onResultClickDialog = new DialogUntil.OnResultClickDialog() {
                    @Override
                    public void onResultOk() {
                        DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                            @Override
                            public void deleteSuccess(boolean isDelete, int successNum, ArrayList<String> lstPath) {
                                if (isDelete) {
                                    // A deleted item that was chosen leaves the selection. The
                                    // selection event is reposted with the shorter path list, or
                                    // with selection mode off once the count reaches 0.
                                    if (lstVideo.get(position).isChoose()) {
                                        countChoose--;
                                        lstVideoChoose.remove(lstVideo.get(position).getPathVideo());
                                        if (countChoose > 0) {
                                            EventBus.getDefault().post(new TranferVideoSelect(
                                                    // cho phép hiện chế độ chọn
                                                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                                                    true,
                                                    countChoose,
                                                    lstVideoChoose));
                                            itemVideoLibraryAdapter.isChoose = true;
                                        } else {
                                            EventBus.getDefault().post(new TranferVideoSelect(
                                                    // ẩn chế độ chọn
                                                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                                                    false,
                                                    0,
                                                    null));
                                            itemVideoLibraryAdapter.isChoose = false;
                                        }
                                    }
                                    if (itemVideoLibraryAdapter != null)
                                        itemVideoLibraryAdapter.notifyDataSetChanged();
                                    else {
                                        itemVideoLibraryAdapter =
                                                new ItemVideoLibraryAdapter(context, lstVideo, 0);
                                        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                        itemVideoLibraryAdapter.setOnClickButtonItem(LibraryEditVideoFragment.this);
                                        rcvLstVideo.scrollToPosition(0);
                                    }
                                    // Posts a TranferUpdCountVideoInHome event tagged
                                    // TYPE_EDIT_VIDEO, carrying the path read at position.
                                    EventBus.getDefault().post(new TranferUpdCountVideoInHome(
                                            TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                                            lstVideo.get(position).getPathVideo()));
                                }
                                // A failed delete is the one video left.
                                Toast.makeText(context, isDelete ? context.getString(R.string.xoa_thanh_cong, successNum)
                                        : context.getString(R.string.del_file_fail, 1), Toast.LENGTH_SHORT).show();
                            }
                        };
                        // An empty VmPolicy turns off all VM-level StrictMode detection, such as
                        // file URI exposure, before the file is deleted.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        BaseAction.deleteBA(context, deleteMediaSuccess, selectedMedias);
                    }

                    @Override
                    public void onResultCancel() {
                    }
                };
                DialogUntil.showDialogConfirm(
                        context,
                        getString(R.string.xoa_mot_video),
                        getString(R.string.btn_co),
                        getString(R.string.btn_khong),
                        onResultClickDialog,
                        false);
                break;
            }
            case TYPE_BUTTON_SHARE: {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Shares the single tapped video as a video type; no confirm dialog is shown.
                BaseAction.shareBA(context, BaseAction.TYPE_VIDEO, selectedMedias, false);
                break;
            }
        }
    }

    @Override
    public void clickView(int task, String pathVideo, int extra) {

    }

    @Override
    public void clickItem(final int position, final String pathVideo, final int extra) {
        Log.d("rtrt", "clickItem: ");
        if (lstVideo.get(position).isChoose())
            countChoose++;
        else {
            if(countChoose>0){
                countChoose--;
            } else {
                // cho phép show isAds
                IReloadFileDelete iReloadFileDelete = new IReloadFileDelete() {
                    @Override
                    public void reload(int newPositionClick) {
                        if(lstVideo != null){
                            if(newPositionClick >= lstVideo.size()) return;
                            lstVideo.remove(newPositionClick);
                            if (itemVideoLibraryAdapter != null)
                                itemVideoLibraryAdapter.notifyDataSetChanged();
                            else {
                                itemVideoLibraryAdapter =
                                        new ItemVideoLibraryAdapter(context, lstVideo, 0);
                                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                itemVideoLibraryAdapter.setOnClickButtonItem(LibraryEditVideoFragment.this);
                                rcvLstVideo.scrollToPosition(0);
                            }
                        }
                    }
                };
                // Sticky, so a subscriber that registers after this post still receives the
                // callback and the tapped position.
                EventBus.getDefault().postSticky(new TranferItemSelect(iReloadFileDelete, position));
                // The video activity starts only from the ad controller's callback, with the file
                // path carried as the intent action string.
                MyAdsController.showAdsFullBeforeDoAction(new Idelegate() {
                    @Override
                    public void callBack(Object object, int extra) {
                        Intent intent = new Intent(context, ActivityPlayVideo.class);
                        intent.setAction(pathVideo);
                        startActivity(intent);
                    }
                });
            }

        }
        // Rebuilt from every item's flag rather than patched. Example: a chosen, b not, c chosen
        // gives [a, c] with countChoose 2.
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(
                    // cho phép hiện chế độ chọn
                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                    true,
                    countChoose,
                    lstVideoChoose));
            // Puts the adapter in selection mode, so later taps toggle items.
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            // With nothing chosen, a null path list is posted and the adapter leaves selection
            // mode.
            EventBus.getDefault().post(new TranferVideoSelect(
                    // ẩn chế độ chọn
                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                    false,
                    0,
                    null));
            itemVideoLibraryAdapter.isChoose = false;
        }
    }

    @Override
    public void longClick(int position, String pathVideo, int extra) {
        if (lstVideo.get(position).isChoose())
            countChoose++;
        else {
            if (countChoose > 0)
                countChoose--;
        }
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                    // Logs each chosen path as the list is rebuilt.
                    Log.d("888#", "longClick: " + itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(
                    // cho phép hiện chế độ chọn
                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                    true,
                    countChoose,
                    lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(
                    // ẩn chế độ chọn
                    TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO,
                    false,
                    0,
                    null));
            itemVideoLibraryAdapter.isChoose = false;
        }
    }

}
