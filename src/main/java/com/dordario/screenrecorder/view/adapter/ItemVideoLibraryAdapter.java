/*
 * Shows the video library as RecyclerView rows with name, size, duration, thumbnail and a chosen
 * marker. Each row has four buttons. Share and trim act at once, and trim opens VideoTrimActivity
 * with the path and its duration. Rename renames the file on disk and posts reload events on
 * EventBus, while delete only forwards the request to OnClickButtonItem. Long clicks and clicks
 * share a selection mode across all rows through isChoose and count: a long click toggles a row,
 * and while any row is chosen, plain clicks toggle rows too. setOnClickButtonItem must be called
 * before delete, click or long click is used, because those paths dereference the callback.
 */
package com.dordario.screenrecorder.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFileEdit;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.view.ItemVideo;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.activity.VideoTrimActivity;
import com.jallerel.mysdk.Util;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ItemVideoLibraryAdapter extends RecyclerView.Adapter<ItemVideoLibraryAdapter.ItemVideoHolder> {
    private ArrayList<ItemVideo> lstVideo;
    private LayoutInflater inflate;
    private static ProgressDialog mSaveDialog;
    private Activity mActivity;
    private OnClickButtonItem onClickButtonItem;
    /**
     * True while selection mode is on: set by the first long-click selection and cleared when
     * count drops back to 0.
     */
    public boolean isChoose = false;
    /**
     * Number of rows chosen through the two click handlers below; it is only changed there and is
     * not recomputed from the items' flags.
     */
    int count = 0;

    /**
     * Not used by the adapter itself; it is passed unchanged to every OnClickButtonItem call so
     * the receiver knows which list the row came from.
     */
    private int typeListVideoFile;

    public ItemVideoLibraryAdapter(Activity activity, ArrayList<ItemVideo> lstVideo, int typeListVideoFile) {
        mActivity = activity;
        inflate = LayoutInflater.from(activity);
        this.lstVideo = lstVideo;
        this.typeListVideoFile = typeListVideoFile;
    }

    @NonNull
    @Override
    public ItemVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate.inflate(R.layout.item_video_select_library, parent, false);
        return new ItemVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemVideoHolder holder, @SuppressLint("RecyclerView") int position) {
        // realName is the last path segment, and pathParts is kept so the rename code can rebuild
        // the parent folder from it.
        String[] pathParts = lstVideo.get(position).getPathVideo().split("/");
        final String realName = pathParts[pathParts.length-1];
        holder.tvVideoName.setText(realName);


        final String path_video = lstVideo.get(position).getPathVideo();

        @SuppressLint("RecyclerView") File file = new File(lstVideo.get(position).getPathVideo());


        // size in MB, truncated to two decimals
        float sizeFile = file.length() / 1024f / 1024f;
        int wholeMb = (int) sizeFile;
        int hundredthsMb = (int) (sizeFile * 100) - wholeMb * 100;
        float sizeMb = Float.parseFloat(wholeMb + "." + (hundredthsMb < 10 ? "0" : "") + hundredthsMb);

        holder.tvVideoSize.setText(mActivity.getString(R.string.size_video, String.valueOf(sizeMb)));

        // The duration is read synchronously on every bind, and the retriever is released in
        // finally whether or not reading succeeded. If reading fails, sumTime stays "", and
        // extractMetadata may return null; both cases show "00:00".
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String sumTime = "";
        try {
            retriever.setDataSource(lstVideo.get(position).getPathVideo());
            sumTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        if (sumTime != null) {
            if (!sumTime.equals("")) {
                // The metadata value is in milliseconds; for example "83500" becomes 83 whole
                // seconds before formatting.
                long dur = Long.parseLong(sumTime);
                String hms = MyService.changeCountTimeToString((int) (dur / 1000));
                holder.valueTimeVitaul.setText(hms);

            } else {
                holder.valueTimeVitaul.setText("00:00");
            }
        } else {
            holder.valueTimeVitaul.setText("00:00");
        }
        if (lstVideo.get(position).getBitmap() != null) {
            holder.imgThumnail.setImageBitmap(lstVideo.get(position).getBitmap());
        }

        // The marker follows the item's flag in both branches so a recycled holder does not keep
        // another row's marker.
        if (lstVideo.get(position).isChoose()) {
            holder.imgIsChoose.setVisibility(View.VISIBLE);
        } else {
            holder.imgIsChoose.setVisibility(View.GONE);
        }
        // flags used to skip the click that follows a long click
        boolean[] isLongClick = {false, false};


        // A one-entry list of this row's path, read back by the share button.
        ArrayList<String> sharePaths = new ArrayList<>();

        sharePaths.add(lstVideo.get(position).getPathVideo());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all four row buttons and dispatches on the clicked view's
                // id.
                switch (view.getId()) {
                    case R.id.btnShareSelectVideo: {
                        BaseAction.sendFile(mActivity, sharePaths.get(0));
                        break;
                    }
                    case R.id.btnCutVideo: {
                        // The trim screen gets the path under "video" and the duration in
                        // milliseconds under "info"; getMediaDuration opens the file synchronously
                        // to read it.
                        Intent intent = new Intent(mActivity, VideoTrimActivity.class);
                        intent.putExtra("video",path_video);
                        intent.putExtra("info",getMediaDuration(Uri.parse(path_video)));
                        mActivity.startActivity(intent);
                        break;
                    }
                    // Rename flow: blank input only shows a toast and leaves the dialog open, an
                    // unchanged name just closes the dialog, and any other name is built into a
                    // new path and tried.
                    case R.id.btnEditItemVideo: {
                        MyDialog myAlertDialog = new MyDialog(mActivity);
                        myAlertDialog.setTitleText(realName);
                        myAlertDialog.setContentText(null);
                        myAlertDialog.setHint("请输入新的文件名");
                        myAlertDialog.setBackOnClickListener(myAlertDialog::dismiss);
                        myAlertDialog.setDetermineOnClickListener(()->{
                            String newName = myAlertDialog.getEdit().trim();
                            if (newName.length() == 0) {
                                Util.showRedToast("请输入一个有效的文件名");
                            } else if (!newName.equals(realName)) {
                                String commonFolder = "";
                                try {
                                    // Rebuilds the parent folder from every segment but the last;
                                    // ["", "sdcard", "Movies", "a.mp4"] gives "/sdcard/Movies/".
                                    for (int i = 0; i < pathParts.length - 1; i++){
                                        commonFolder += pathParts[i];
                                        commonFolder += "/";
                                    }

                                    // Dots are removed and ".mp4" is always appended, so "clip.v2"
                                    // becomes "clipv2.mp4". Typing "a" for "a.mp4" passes the
                                    // unchanged-name check above but then hits the exists branch.
                                    commonFolder += newName.replace(".", "")+".mp4";
                                    File newFile = new File(commonFolder);
                                    // An existing target leaves the dialog open so another name
                                    // can be tried; a failed renameTo closes it.
                                    if (newFile.exists()) {
                                        Util.showRedToast("改文件名已存在，请换一个名字!");
                                    }else if (!file.renameTo(newFile)) {
                                        Util.showRedToast("重命名失败，请稍后再试!");
                                        myAlertDialog.dismiss();
                                    }else {
                                        Util.showGreenToast("重命名成功");
                                        // The video list reload event is posted normally; the edit
                                        // event is sticky, so a subscriber that registers later
                                        // still gets it.
                                        EventBus.getDefault().post(new TranferReloadFile(true,TranferReloadFile.TYPE_VIDEO));
                                        EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                                        // Installs a VmPolicy built with no detections enabled,
                                        // which replaces any VM policy already set for the
                                        // process.
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                        myAlertDialog.dismiss();
                                    }
                                }catch (Exception e){
                                    Util.showRedToast("重命名失败，请稍后再试!");
                                    myAlertDialog.dismiss();
                                }
                            }else {
                                myAlertDialog.dismiss();
                            }
                        });
                        myAlertDialog.show();
                        break;
                    }
                    case R.id.btnDeleteItemVideo: {

                        // The adapter deletes nothing itself: it resets the VM policy as rename
                        // does, then hands the row to the callback as TYPE_BUTTON_DELETE.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());


                        onClickButtonItem.clickButton(OnClickButtonItem.TYPE_BUTTON_DELETE, position, lstVideo.get(position).getPathVideo(), typeListVideoFile);

                        break;
                    }
                }
            }
        };
        holder.btnDelete.setOnClickListener(onClickListener);
        holder.btnEdit.setOnClickListener(onClickListener);
        holder.btnShare.setOnClickListener(onClickListener);
        holder.btnCut.setOnClickListener(onClickListener);


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // isLongClick[1] is true only between a long click and the click that follows it;
                // a second long click in that window just clears it and skips the toggle.
                if (!isLongClick[1]) {
                    {
                        if (!lstVideo.get(position).isChoose()) {
                            Log.d("rtrt", "onLongClick: 222");

                            lstVideo.get(position).setChoose(true);
                            holder.imgIsChoose.setVisibility(View.VISIBLE);
                            // Choosing any row through a long click turns selection mode on for
                            // every row.
                            isChoose = true;
                            count++;
                        } else {
                            Log.d("rtrt", "onLongClick: 333");
                            lstVideo.get(position).setChoose(false);
                            holder.imgIsChoose.setVisibility(View.GONE);
                            count--;
                        }
                        if (count == 0) {
                            isChoose = false;
                        }
                    }
                    // Both flags are set so that the click fired when this long press is released
                    // is skipped.
                    isLongClick[0] = true;
                    isLongClick[1] = true;
                    onClickButtonItem.longClick(position, lstVideo.get(position).getPathVideo(), typeListVideoFile);
                } else {
                    isLongClick[1] = false;
                }
                // Returning false leaves the long press unconsumed, so the row's click listener
                // also fires on release; the isLongClick flags exist to cancel that click.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("rtrt", "onLongClick: 000__" + position);
                // A click that ends a long press is skipped here; the flags are still reset below.
                if (!isLongClick[0]) {
                    Log.d("rtrt", "onLongClick: 111");
                    // Outside selection mode, a click only reaches the callback; inside it, the
                    // click also toggles this row and updates count.
                    if (isChoose) {


                        if (!lstVideo.get(position).isChoose()) {
                            Log.d("rtrt", "onLongClick: 2222");

                            lstVideo.get(position).setChoose(true);
                            count++;
                            holder.imgIsChoose.setVisibility(View.VISIBLE);
                        } else {

                            lstVideo.get(position).setChoose(false);
                            Log.d("rtrt", "onLongClick: 3333");
                            holder.imgIsChoose.setVisibility(View.GONE);
                            count--;
                        }
                        if (count == 0) {
                            isChoose = false;
                        }

                    }
                    // Reported for every click that was not skipped, whether or not it toggled the
                    // row.
                    onClickButtonItem.clickItem(position, lstVideo.get(position).getPathVideo(), typeListVideoFile);
                }

                // Resetting both flags ends the long-click window, so the next click or long click
                // is handled normally.
                isLongClick[0] = false;
                isLongClick[1] = false;

            }
        });

    }

    public void setOnClickButtonItem(OnClickButtonItem onClickButtonItem) {
        this.onClickButtonItem = onClickButtonItem;
    }

    @Override
    public int getItemCount() {
        return lstVideo.size();
    }

    public class ItemVideoHolder extends RecyclerView.ViewHolder {
        TextView tvVideoName;
        TextView tvVideoSize;
        TextView valueTimeVitaul;
        ImageView btnDelete;
        ImageView btnShare;
        ImageView imgIsChoose;
        ImageView btnEdit;
        ImageView btnCut;
        ImageView imgThumnail;

        public ItemVideoHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.videoNameItemVideo);
            tvVideoSize = itemView.findViewById(R.id.videoZiseItemVideo);
            btnShare = itemView.findViewById(R.id.btnShareSelectVideo);
            btnCut = itemView.findViewById(R.id.btnCutVideo);
            btnEdit = itemView.findViewById(R.id.btnEditItemVideo);
            imgIsChoose = itemView.findViewById(R.id.imgChooseItemVideo);
            btnDelete = itemView.findViewById(R.id.btnDeleteItemVideo);
            valueTimeVitaul = itemView.findViewById(R.id.tvSumTimeItemVideo);
            imgThumnail = itemView.findViewById(R.id.imgThumnail);
        }
    }

    /**
     * Returns the duration in milliseconds and releases the player after reading it; if the file
     * cannot be opened, it returns 0.
     */
    public int getMediaDuration(Uri uri) {
        MediaPlayer player = MediaPlayer.create(mActivity, uri);
        int duration = 0;
        try {
            duration = player.getDuration();
            player.release();
        } catch (NullPointerException e) {
            // create() returns null when the media cannot be opened
        }
        return duration;
    }
    /**
     * Of the three type constants, only TYPE_BUTTON_DELETE is sent by this adapter, and clickView
     * is never called by it.
     */
    public interface OnClickButtonItem {
        int TYPE_BUTTON_SHARE = 180;
        int TYPE_BUTTON_EDIT = 181;
        int TYPE_BUTTON_DELETE = 182;

        void clickItem(int adapterPosition, String path, int typeVideoFile);

        void clickButton(int type, int adapterPosition, String path, int typeVideoFile);

        void longClick(int adapterPosition, String path, int typeVideoFile);

        void clickView(int adapterPosition, String path, int typeVideoFile);
    }


}
