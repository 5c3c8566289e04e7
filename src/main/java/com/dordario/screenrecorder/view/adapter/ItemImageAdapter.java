/*
 * Adapts a list of ItemImage entries to a grid or list of square image cells. getView inflates
 * item_image_library only when no recycled view is passed in. It caches the looked-up child views
 * in an ItemChooseImageView stored as the view's tag, and then re-applies the entry's size, chosen
 * marker and bitmap on every call. Taps and long taps are reported to the ItemImageClick callback
 * by position, so the caller owns the selection state and list changes.
 */
package com.dordario.screenrecorder.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.base_interface.ItemImageClick;
import com.dordario.screenrecorder.view.ItemImage;

import java.util.List;

public class ItemImageAdapter extends BaseAdapter {

    ItemImageClick itemImageClick;
    private List<ItemImage> lstImage;
    private LayoutInflater inflater;


    /**
     * Keeps the caller's list by reference, so entries added or changed there are read by the next
     * getView call.
     */
    public ItemImageAdapter(Context context, List<ItemImage> lstImage, ItemImageClick itemImageClick) {
        this.lstImage = lstImage;
        this.itemImageClick = itemImageClick;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstImage.size();
    }

    @Override
    public Object getItem(int position) {
        return lstImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ItemChooseImageView itemChooseImageView;
        // A null view means nothing can be recycled: inflate a new cell and cache its holder in
        // the tag, so reused cells skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_image_library, viewGroup, false);
            itemChooseImageView = new ItemChooseImageView(view, lstImage.get(position), itemImageClick);
            view.setTag(itemChooseImageView);
        } else {
            itemChooseImageView = (ItemChooseImageView) view.getTag();
        }


        // Width and height both come from getSize(), so every cell is square; a size of 240 gives
        // a 240 x 240 pixel cell.
        itemChooseImageView.layoutFather.setLayoutParams(new LinearLayout.LayoutParams(lstImage.get(position).getSize(), lstImage.get(position).getSize()));

        // The marker is set in both branches because a recycled cell may still show the previous
        // entry's marker.
        if (lstImage.get(position).isStatusChoose()) {
            itemChooseImageView.imgChoose.setVisibility(View.VISIBLE);
        } else {
            itemChooseImageView.imgChoose.setVisibility(View.GONE);
        }

        // With a bitmap, the background is cleared so the loading placeholder does not show around
        // it; with no bitmap, the image is cleared and the placeholder is shown instead.
        if (lstImage.get(position).getBitmapValue() != null) {
            itemChooseImageView.imgValue.setImageBitmap(lstImage.get(position).getBitmapValue());
            itemChooseImageView.imgValue.setBackground(null);
        } else {
            itemChooseImageView.imgValue.setImageBitmap(null);
            itemChooseImageView.imgValue.setBackgroundResource(R.drawable.im_load_image);
        }
        // Listeners are replaced on every bind so that a recycled cell reports its current
        // position, not the one it was first inflated for.
        view.setOnClickListener(v -> itemImageClick.clickItem(position));
        view.setOnLongClickListener(v -> itemImageClick.longClickItem(position));

        return view;
    }


    /**
     * Holds the looked-up child views of one cell; getView reads entry data from lstImage, not
     * from itemImage.
     */
    public class ItemChooseImageView {
        public LinearLayout layoutFather;
        public ImageView imgValue, imgChoose;
        ItemImage itemImage;
        ItemImageClick itemImageClick;

        public ItemChooseImageView(View view, ItemImage itemImage, ItemImageClick itemImageClick) {
            this.itemImage = itemImage;
            this.itemImageClick = itemImageClick;
            this.layoutFather = view.findViewById(R.id.layoutFather);
            imgValue = view.findViewById(R.id.imgValueItemImage);
            imgChoose = view.findViewById(R.id.imgChooseItemImage);
        }

    }
}
