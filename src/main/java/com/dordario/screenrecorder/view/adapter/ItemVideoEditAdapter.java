/*
 * Lists videos for the edit screen in a RecyclerView. Each row shows a thumbnail or a default
 * image, the file name taken from the path, and the file size in megabytes. When built with
 * isMerge true, each row also shows a chosen marker that a tap toggles on the ItemVideo itself.
 * Every tap is also passed to OnClickItem with the position and path. setOnClickItem must be
 * called before the first tap, because onClickItem starts out null.
 */
package com.dordario.screenrecorder.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.view.ItemVideo;

import java.io.File;
import java.util.ArrayList;

public class ItemVideoEditAdapter extends RecyclerView.Adapter<ItemVideoEditAdapter.ItemVideoHolder> {
    Context context;
    OnClickItem onClickItem;
    ArrayList<ItemVideo> lstVideo;
    LayoutInflater layoutInflater;
    /**
     * Fixed at construction; when false, the marker is always hidden and taps never change an
     * item's choose flag.
     */
    boolean isMerge = false;
    public ItemVideoEditAdapter(Context context, ArrayList<ItemVideo> lstVideo, boolean isMerge) {
        this.context = context;
        this.lstVideo = lstVideo;
        layoutInflater = LayoutInflater.from(context);
        this.isMerge= isMerge;
    }

    @NonNull
    @Override
    public ItemVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_video_selecct_edit_video, parent, false);
        return new ItemVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemVideoHolder holder, @SuppressLint("RecyclerView") int position) {
        // The black background stays behind a real thumbnail, and the default thumbnail drawable
        // is used when no bitmap has been loaded.
        if (lstVideo.get(position).getBitmap() != null) {
            holder.imgThumbnail.setImageBitmap(lstVideo.get(position).getBitmap());

            holder.imgThumbnail.setBackgroundResource(R.drawable.background_black);
        } else {
            holder.imgThumbnail.setImageBitmap(null);
            holder.imgThumbnail.setBackgroundResource(R.drawable.default_video_thumbnail);
        }


        final String pathVideo = lstVideo.get(position).getPathVideo();

        // The file name is the last path segment: "/sdcard/Movies/a.mp4" gives "a.mp4"; split
        // drops trailing empty strings, so "/x/y/" gives "y".
        String[] pathParts = pathVideo.split("/");
        String fileName = pathParts[pathParts.length-1];
        holder.tvVideoName.setText(fileName);
        File file = new File(lstVideo.get(position).getPathVideo());


        // size in MB, truncated to two decimals
        float sizeFile = file.length() / 1024f / 1024f;
        // Example: 5,767,168 bytes is 5.5 MB, so whole is 5 and hundredths is 550 - 500 = 50,
        // parsed from "5.50" as 5.5. For 0.05 MB, hundredths is 5 and is padded to "0.05".
        int wholeMb = (int) sizeFile;
        int hundredthsMb = (int) (sizeFile * 100) - wholeMb * 100;
        float sizeMb = Float.parseFloat(wholeMb + "." + (hundredthsMb < 10 ? "0" : "") + hundredthsMb);

        holder.tvVideoSize.setText(context.getString(R.string.size_video,String.valueOf(sizeMb)));

        if (isMerge){
            // Writing back the flag the item already has leaves the model unchanged; the branch
            // only makes a recycled holder's marker match this row.
            if (lstVideo.get(position).isChoose()) {
                holder.imgSattusVideo.setVisibility(View.VISIBLE);
                lstVideo.get(position).setChoose(true);
            } else {
                holder.imgSattusVideo.setVisibility(View.GONE);
                lstVideo.get(position).setChoose(false);
            }
        }else {
            holder.imgSattusVideo.setVisibility(View.GONE);
        }

        // The toggle updates the model and the marker directly without notifying the adapter;
        // position is the one captured at bind time.
        holder.itemView.setOnClickListener(view -> {
            if (isMerge){

                if (!lstVideo.get(position).isChoose()) {
                    holder.imgSattusVideo.setVisibility(View.VISIBLE);
                    lstVideo.get(position).setChoose(true);
                } else {
                    holder.imgSattusVideo.setVisibility(View.GONE);
                    lstVideo.get(position).setChoose(false);
                }
            }
            // Called on every tap, in merge mode after the toggle, so the callback sees the new
            // choose flag.
            onClickItem.clickItem(position, pathVideo);
        });
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return lstVideo.size();
    }

    public class ItemVideoHolder extends RecyclerView.ViewHolder {
        TextView tvVideoName;
        TextView tvVideoSize;
        ImageView imgSattusVideo;
        ImageView imgThumbnail;

        public ItemVideoHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.tvNameItemVideoEdit);
            tvVideoSize = itemView.findViewById(R.id.tvSizeItemImage);
            imgSattusVideo = itemView.findViewById(R.id.imgChooseItemVideoEdit);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnailItemVideoEdit);
        }
    }

    /**
     * Receives the tapped row's position and full video path.
     */
    public interface OnClickItem {
        void clickItem(int pos, String pathVideo);
    }
}
