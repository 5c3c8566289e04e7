/*
 * Shows the origin videos from the shared list HomeLibraryVideoFragment.lstPathOriginVideo in a
 * RecyclerView and reacts to the adapter's share, delete, tap and long-press callbacks. Selection
 * is tracked by countChoose and lstVideoChoose, and every change is announced as a
 * TranferVideoSelect event for the origin-video location. TranferUpdateListVideo events from
 * elsewhere remove or unselect entries by path, then rebind the list and refresh the empty label.
 * init reads its views from rootView, so it needs onCreateView to have run first.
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

public class LibraryOriginVideoFragment extends BaseFragment implements ItemVideoLibraryAdapter.OnClickButtonItem {

    /**
     * Set only when onCreateView gets a non-null container, so it stays null otherwise.
     */
    Activity context;
    private RecyclerView rcvLstVideo;
    /**
     * Holds the same list object as HomeLibraryVideoFragment.lstPathOriginVideo, so removals here
     * also change that shared list.
     */
    private ArrayList<ItemVideo> lstVideo;
    private ItemVideoLibraryAdapter itemVideoLibraryAdapter;
    TextView tvEmpty;
    View rootView;
    /**
     * Running number of chosen entries, adjusted one step per callback rather than recounted from
     * the flags.
     */
    private int countChoose = 0;
    /**
     * Paths of chosen entries, rebuilt from the choose flags whenever the count is above zero;
     * this same object is posted in TranferVideoSelect events.
     */
    private ArrayList<String> lstVideoChoose = new ArrayList<>();

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so events are only delivered while the fragment is started.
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

        if (container != null) {
            context = (Activity) container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_library_video_pager_origin, container, false);
        return rootView;
    }

    @Override
    protected void init() {
        // Both lookups need rootView from onCreateView.
        rcvLstVideo = rootView.findViewById(R.id.rcvVideoGoc);
        tvEmpty = rootView.findViewById(R.id.tvEmptyOriginVideo);
        tvEmpty.setVisibility(View.GONE);
        // Keeps the list already bound on a later init and takes the shared list only the first
        // time.
        if (lstVideo == null) {
            lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;
        }
        if (lstVideo.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, 1);
        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
        itemVideoLibraryAdapter.setOnClickButtonItem(LibraryOriginVideoFragment.this);
        rcvLstVideo.scrollToPosition(0);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateLstVideo(TranferUpdateListVideo data) {
        if (data != null) {
            if (data.getLocation() == TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO) {
                for (int i = 0; i < lstVideo.size(); i++) {
                    // A null path list matches nothing, but the list is still rebound and the view
                    // refreshed below.
                    if (data.getLstPathVideo() != null) {
                        boolean isMatched = false;
                        for (String item : data.getLstPathVideo()) {
                            if (lstVideo.get(i).getPathVideo().equals(item)) {
                                isMatched = true;
                                break;
                            }
                        }
                        if (isMatched) {
                            // For matched paths, type 206 drops the entry (i steps back to the
                            // item shifted into its place; a chosen entry lowers the count) and
                            // 207 clears its choose flag and lowers the count.
                            switch (data.getTypeUpdate()) {
                                case TranferUpdateListVideo.TYPE_UPDATE_DELETE:
                                    // Example: entries [a, b, c] with path b deleted: index 1 is
                                    // removed and i goes back to 0, then the loop's increment
                                    // checks c, now at index 1.
                                    if (lstVideo.remove(i--).isChoose()) {
                                        countChoose--;
                                    }
                                    // Keeps the adapter's selection mode on only while some entry
                                    // is still chosen.
                                    itemVideoLibraryAdapter.isChoose = countChoose > 0;
                                    break;

                                case TranferUpdateListVideo.TYPE_UPDATE_VALUE:
                                    lstVideo.get(i).setChoose(false);
                                    countChoose--;
                                    break;
                            }
                        }
                    }
                }
            }
            // Rebinds to the shared list whatever location the event carried.
            lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;
            // Refreshes the existing adapter, or builds and attaches one if init has not created
            // it yet.
            if (itemVideoLibraryAdapter != null) {
                itemVideoLibraryAdapter.notifyDataSetChanged();
            } else {
                itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, 0);
                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                itemVideoLibraryAdapter.setOnClickButtonItem(LibraryOriginVideoFragment.this);
                rcvLstVideo.scrollToPosition(0);
            }
            checkShowTvEmpty();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared list can change while the fragment is away, so the empty label is rechecked
        // on every resume.
        checkShowTvEmpty();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void clickButton(int typeButton, int position, String path, int typeVideoFile) {
        ArrayList<String> lstPath = new ArrayList<>();
        lstPath.add(path);
        switch (typeButton) {
            case TYPE_BUTTON_SHARE:
                // An empty VmPolicy builder detects nothing, so every VM policy check is cleared
                // before the path is handed to the share action. The same applies before the
                // delete below.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                BaseAction.shareBA(context, BaseAction.TYPE_VIDEO, lstPath, false);
                break;

            case TYPE_BUTTON_DELETE:
                // The delete only runs when the user confirms; cancel does nothing.
                DialogUntil.OnResultClickDialog onResultClickDialog = new DialogUntil.OnResultClickDialog() {
                    @Override
                    public void onResultOk() {
                        DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                            @Override
                            public void deleteSuccess(boolean success, int count, ArrayList<String> lstPathVideoBeDelete) {
                                if (success) {
                                    // Reads the entry at the position captured when the button was
                                    // clicked.
                                    if (lstVideo.get(position).isChoose()) {
                                        countChoose--;
                                        // Drops the path from the chosen list so the posted list
                                        // matches the lowered count.
                                        lstVideoChoose.remove(lstVideo.get(position).getPathVideo());
                                        if (countChoose > 0) {
                                            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, true, countChoose, lstVideoChoose));
                                            itemVideoLibraryAdapter.isChoose =true;
                                        } else {
                                            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, false, 0, null));
                                            itemVideoLibraryAdapter.isChoose =false;
                                        }
                                    }
                                    // Only redraws the list here; the deleted entry is not removed
                                    // from lstVideo by this method.
                                    if (itemVideoLibraryAdapter != null) {
                                        itemVideoLibraryAdapter.notifyDataSetChanged();
                                    } else {
                                        itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, 0);
                                        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                        itemVideoLibraryAdapter.setOnClickButtonItem(LibraryOriginVideoFragment.this);
                                        rcvLstVideo.scrollToPosition(0);
                                    }
                                    // Announces the deleted path for the origin-video location so
                                    // the home counts can update.
                                    EventBus.getDefault().post(new TranferUpdCountVideoInHome(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, lstVideo.get(position).getPathVideo()));
                                }
                                // Uses the count reported by the delete; a failed delete is the one
                                // video left.
                                Toast.makeText(context, success ? context.getString(R.string.xoa_thanh_cong, count) : context.getString(R.string.del_file_fail, 1), Toast.LENGTH_SHORT).show();
                            }
                        };
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        BaseAction.deleteBA(context, deleteMediaSuccess, lstPath);
                    }

                    @Override
                    public void onResultCancel() {

                    }
                };
                DialogUntil.showDialogConfirm(context, getString(R.string.xoa_mot_video), getString(R.string.btn_co), getString(R.string.btn_khong), onResultClickDialog, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void clickView(int position, String pathVideo, int typeVideoFile) {
    }

    /**
     * Goes by the entry's choose flag as it is when the adapter calls back. A chosen entry raises
     * the count, an unchosen one lowers it. When nothing was chosen, the tap opens the video
     * instead of changing the selection.
     */
    @Override
    public void clickItem(int position, String pathVideo, int typeVideoFile) {
        Log.d("rtrt", "clickItem: ");
        if (lstVideo.get(position).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) {
                countChoose--;
            } else {
                // Lets a later receiver of the event remove the entry at posDelete from this list
                // and redraw.
                IReloadFileDelete iReloadFileDelete = new IReloadFileDelete() {
                    @Override
                    public void reload(int posDelete) {
                        if (lstVideo != null) {
                            // Skips positions past the end, so a stale index after the list
                            // shrinks does nothing.
                            if (posDelete < lstVideo.size()) {
                                lstVideo.remove(posDelete);
                                if (itemVideoLibraryAdapter != null) {
                                    itemVideoLibraryAdapter.notifyDataSetChanged();
                                } else {
                                    itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, 0);
                                    rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                    rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                    itemVideoLibraryAdapter.setOnClickButtonItem(LibraryOriginVideoFragment.this);
                                    rcvLstVideo.scrollToPosition(0);
                                }
                            }
                        }

                    }
                };
                // Sticky, so a subscriber that registers later still receives the reload callback
                // and position.
                EventBus.getDefault().postSticky(new TranferItemSelect(iReloadFileDelete, position));

                // The player only starts after the full-screen ad step calls back, with the path
                // passed as the intent's action.
                MyAdsController.showAdsFullBeforeDoAction(new Idelegate() {
                    @Override
                    public void callBack(Object result, int typeCase) {
                        Intent intentPlayVideo = new Intent(context, ActivityPlayVideo.class);
                        intentPlayVideo.setAction(pathVideo);
                        startActivity(intentPlayVideo);
                    }
                });

            }
        }

        // Example: with a and c flagged, the count is 2 and the event carries true, 2 and [a, c].
        // When the count drops to zero, false, 0 and null are posted instead and selection mode
        // ends.
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo item : lstVideo) {
                if (item.isChoose()) {
                    lstVideoChoose.add(item.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, true, countChoose, lstVideoChoose));
            // Assumes init has already created the adapter.
            itemVideoLibraryAdapter.isChoose =true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, false, 0, null));
            itemVideoLibraryAdapter.isChoose =false;


        }

    }

    @Override
    public void longClick(int position, String pathVideo, int typeVideoFile) {
        if (lstVideo.get(position).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) {
                countChoose--;
            }
        }

        // Same rebuild and post as in clickItem, so the listeners get the full chosen-path list
        // after every long press.
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo item : lstVideo) {
                if (item.isChoose()) {
                    lstVideoChoose.add(item.getPathVideo());
                    Log.d("888#", "longClick: " + item.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, true, countChoose, lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;

        } else {
            EventBus.getDefault().post(new TranferVideoSelect(TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO, false, 0, null));
            itemVideoLibraryAdapter.isChoose =false;

        }

    }

    /**
     * Treats a missing list the same as an empty one and shows the empty label for both.
     */
    private void checkShowTvEmpty() {
        if (lstVideo == null) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            if (lstVideo.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }
    }

}
