/*
 * Shows one tab of a video library as a vertical list, backed by one of three static lists held by
 * HomeLibraryVideoFragment and picked by the index given to the constructor. Selection is tracked
 * through each item's choose flag and the countChoose counter, and every click or long click posts
 * a TranferVideoSelect event carrying the count and chosen paths. Delete or update events received
 * through EventBus, and deletes started from an item's button, change the shared list and then
 * refresh the adapter, or build one if none exists. init reads views from rootView, so it needs
 * onCreateView to have run first.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.base_interface.DeleteMediaSuccess;
import com.dordario.screenrecorder.base.base_interface.IReloadFileDelete;
import com.dordario.screenrecorder.base.base_interface.OnUpdateList;
import com.dordario.screenrecorder.model.tranfer.TranferItemSelect;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.model.tranfer.TranferUpdCountVideoInHome;
import com.dordario.screenrecorder.model.tranfer.TranferUpdateListVideo;
import com.dordario.screenrecorder.model.tranfer.TranferVideoSelect;
import com.dordario.screenrecorder.view.ItemVideo;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.activity.ActivityPlayVideo;
import com.dordario.screenrecorder.view.adapter.ItemVideoLibraryAdapter;
import com.dordario.screenrecorder.view.fragment.edit_video.HomeEditVideoFragment;
import com.jallerel.mysdk.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryAllVideoFragment extends BaseFragment implements ItemVideoLibraryAdapter.OnClickButtonItem, OnUpdateList {
    private View rootView;
    Activity context;
    RecyclerView rcvLstVideo;
    /**
     * Number of items currently marked chosen. clickItem and longClick raise or lower it by one
     * per tap from the item's flag, and the delete paths lower it.
     */
    int countChoose = 0;
    /**
     * Paths of the chosen items, rebuilt by scanning lstVideo whenever countChoose is above zero
     * and sent in TranferVideoSelect.
     */
    ArrayList<String> lstVideoChoose = new ArrayList<>();
    /**
     * Holds the same list object as the matching static field, so removals made here are seen by
     * HomeLibraryVideoFragment and the other way round.
     */
    ArrayList<ItemVideo> lstVideo;
    ItemVideoLibraryAdapter itemVideoLibraryAdapter;
    /**
     * fragment_index 0 is all videos, 2 is edited videos, and any other value means original
     * videos; location is the matching type code that this fragment puts in its events.
     */
    int fragment_index, location;
    TextView tvEmpty;

    /**
     * Any index other than 0 or 2 falls to the else branch, so for example index 1 or 5 both give
     * the original-video location.
     */
    public LibraryAllVideoFragment(int fragment_index) {
        this.fragment_index = fragment_index;

        // location codes: 200 all videos, 202 edited videos, 201 original videos
        if (fragment_index == 0) {
            location = TranferUpdCountVideoInHome.TYPE_ALL_VIDEO;
        } else if (fragment_index == 2) {
            location = TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO;
        } else {
            location = TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the empty-list label each time the tab comes back, since the shared list may
        // have changed while it was hidden.
        checkShowTvEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is only set when a container is passed; otherwise it stays null and later
        // adapter and dialog calls get null.
        if (container != null) {
            context = getActivity();
        }
        // rootView is kept because init looks up the list and label views from it.
        return rootView = inflater.inflate(R.layout.fragment_library_video_pager_all, container, false);
    }


    @Override
    protected void init() {
        rcvLstVideo = rootView.findViewById(R.id.rcvAllVideo);
        tvEmpty = rootView.findViewById(R.id.tvEmptyAllVideo);
        tvEmpty.setVisibility(View.GONE);
        // The list is bound only on the first init, so later calls reuse the same list object.
        if (lstVideo == null) {
            if (fragment_index == 0) {
                lstVideo = HomeLibraryVideoFragment.lstPathAllVideo;
            } else if (fragment_index == 2) {
                lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
            } else {
                lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;

            }

        }
        if (lstVideo.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The adapter receives the same list instance, so notifyDataSetChanged shows removals made
        // on lstVideo.
        itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
        itemVideoLibraryAdapter.setOnClickButtonItem(this);
        rcvLstVideo.scrollToPosition(0);

    }

    /**
     * Delivered on the main thread, so the list and adapter changes below happen on the UI thread;
     * events for any other location are ignored apart from the empty-label check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateLstVideo(TranferUpdateListVideo tranferUpdateVideo) {
        if (tranferUpdateVideo != null) {
            if (tranferUpdateVideo.getLocation() == TranferUpdCountVideoInHome.TYPE_ALL_VIDEO || tranferUpdateVideo.getLocation() == TranferUpdCountVideoInHome.TYPE_ORIGIN_VIDEO || tranferUpdateVideo.getLocation() == TranferUpdCountVideoInHome.TYPE_EDIT_VIDEO) {
                for (int i = 0; i < lstVideo.size(); i++) {
                    if (tranferUpdateVideo.getLstPathVideo() != null) {
                        for (String pathVideo : tranferUpdateVideo.getLstPathVideo()) {
                            if (lstVideo.get(i).getPathVideo().equals(pathVideo)) {
                                // 206 removes the item, 207 only clears its selection
                                switch (tranferUpdateVideo.getTypeUpdate()) {
                                    case TranferUpdateListVideo.TYPE_UPDATE_DELETE:
                                        // Removing at i and then stepping i back makes the next
                                        // pass check the item that shifted into slot i; the break
                                        // below stops comparing paths once one has matched.
                                        lstVideo.remove(i--);
                                        if (countChoose > 0) {
                                            countChoose = countChoose - 1;
                                        }
                                        break;
                                    case TranferUpdateListVideo.TYPE_UPDATE_VALUE:
                                        lstVideo.get(i).setChoose(false);
                                        countChoose = countChoose - 1;
                                        break;
                                }
                                break;
                            }
                        }
                    }


                }
                // Re-reads the static field for this tab, so lstVideo follows it if the field now
                // holds a different list object.
                if (fragment_index == 0) {
                    lstVideo = HomeLibraryVideoFragment.lstPathAllVideo;
                } else if (fragment_index == 2) {
                    lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
                } else {
                    lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;
                }
                if (itemVideoLibraryAdapter != null) {
                    // The adapter is told it is in selection mode while at least one item is still
                    // chosen.
                    itemVideoLibraryAdapter.isChoose = countChoose > 0;
                    itemVideoLibraryAdapter.notifyDataSetChanged();
                } else {
                    itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                    rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                    rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                    itemVideoLibraryAdapter.setOnClickButtonItem(this);
                    rcvLstVideo.scrollToPosition(0);
                }
            }

            // Runs for every non-null event, even when its location did not match.
            checkShowTvEmpty();

        }
    }


    @Override
    public void clickButton(int typeButton, int pos, String path, int typeVideoFile) {

        // The share and delete helpers take lists, so the single path is wrapped in a one-item
        // list.
        ArrayList<String> lstPath = new ArrayList<>();
        lstPath.add(path);
        // 180 shares the video, 182 deletes it
        switch (typeButton) {
            case TYPE_BUTTON_SHARE:
                // Replaces the process-wide StrictMode VM policy with an empty one, so no VM
                // checks such as file URI exposure apply to the share that follows.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                BaseAction.shareBA(getActivity(), BaseAction.TYPE_VIDEO, lstPath,false);
                break;
            case TYPE_BUTTON_DELETE:
                // The delete only starts when the dialog's confirm button is pressed; dismissing
                // it does nothing.
                new MyDialog(context).setContentText(getString(R.string.del_one_confirm)).setTitleText("提示").setDetermineOnClickListener(() -> {
                    DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                        @Override
                        public void deleteSuccess(boolean success, int size, ArrayList<String> lstDeleted) {
                            if (success) {
                                if (lstVideo.get(pos).isChoose()) {
                                    countChoose = countChoose - 1;
                                    lstVideoChoose.remove(lstVideo.get(pos).getPathVideo());
                                    if (countChoose > 0) {
                                        EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
                                        itemVideoLibraryAdapter.isChoose = true;
                                    } else {
                                        EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
                                        itemVideoLibraryAdapter.isChoose = false;
                                    }

                                }
                                if (itemVideoLibraryAdapter != null) {
                                    itemVideoLibraryAdapter.notifyDataSetChanged();
                                } else {
                                    itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                                    rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                    rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                    itemVideoLibraryAdapter.setOnClickButtonItem(LibraryAllVideoFragment.this);
                                    rcvLstVideo.scrollToPosition(0);
                                }

                                // Tells the home screen which path was deleted at this location so
                                // it can update its counts; the path is read from position pos of
                                // lstVideo at this point.
                                EventBus.getDefault().post(new TranferUpdCountVideoInHome(location, lstVideo.get(pos).getPathVideo()));
                                HomeEditVideoFragment.isLoading = false;
                                // Clears the edit screen's loading flag and posts a sticky reload
                                // event, which EventBus keeps and also delivers to subscribers
                                // that register later.
                                EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));

                            }
                            // size is taken from the callback; a failed delete is one file left.
                            if (success) {
                                Util.showGreenToast(context.getString(R.string.del_file_success, size));
                            } else {
                                Util.showRedToast(context.getString(R.string.del_file_fail, 1));
                            }
                        }
                    };
                    StrictMode.VmPolicy.Builder builderDelete = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builderDelete.build());
                    BaseAction.deleteBA(context, deleteMediaSuccess, lstPath);
                }).show();
                break;

        }

    }

    @Override
    public void clickItem(int pos, String path, int type) {
        Log.d("rtrt", "clickItem: ");
        if (lstVideo.get(pos).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) {
                countChoose = countChoose - 1;
            } else {
                // Passed to the player so it can remove the item at posDelete from this list;
                // positions at or past the end are ignored.
                IReloadFileDelete iReloadFileDelete = new IReloadFileDelete() {
                    @Override
                    public void reload(int posDelete) {
                        if (lstVideo != null && posDelete < lstVideo.size()) {
                            lstVideo.remove(posDelete);
                            if (itemVideoLibraryAdapter != null) {
                                itemVideoLibraryAdapter.notifyDataSetChanged();
                            } else {
                                itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                itemVideoLibraryAdapter.setOnClickButtonItem(LibraryAllVideoFragment.this);
                                rcvLstVideo.scrollToPosition(0);
                            }

                        }
                    }
                };
                // Posted sticky so ActivityPlayVideo can still receive it after it starts.
                EventBus.getDefault().postSticky(new TranferItemSelect(iReloadFileDelete, pos));
                Intent intent = new Intent(context, ActivityPlayVideo.class);
                // The video path travels to the player as the intent's action string.
                intent.setAction(path);
                startActivity(intent);

            }
        }
        // The path list is rebuilt from the items' flags, and the event and adapter mode follow
        // the count: above zero means selection mode, zero means it ends.
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
            itemVideoLibraryAdapter.isChoose = false;
        }

    }

    @Override
    public void longClick(int pos, String path, int type) {
        if (lstVideo.get(pos).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) {
                countChoose = countChoose - 1;
            }
        }
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                    Log.d("888#", "longClick: " + itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
            itemVideoLibraryAdapter.isChoose = false;
        }
    }

    @Override
    public void clickView(int pos, String path, int type) {

    }

    private void checkShowTvEmpty() {
        // A null list is treated the same as an empty one, which shows the label.
        if (lstVideo == null || lstVideo.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void onClick(View view) {

    }
}
