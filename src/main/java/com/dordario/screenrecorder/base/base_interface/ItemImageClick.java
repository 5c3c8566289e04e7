/*
 * Callbacks for a tap and a long press on the item at a position.
 */
package com.dordario.screenrecorder.base.base_interface;

public interface ItemImageClick {
    void clickItem(int position);

    boolean longClickItem(int position);
}
