/*
 * Builds a dialog without a title bar from a layout holding a title text and a list, filled with
 * single-choice rows for the given strings. Builder collects the title, items, preselected index
 * and listener. create() wires the views and the tap handler, and the caller shows the dialog it
 * returns.
 */
package com.dordario.screenrecorder.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordario.screenrecorder.R;

/**
 * Single-choice list dialog: the checked entry is marked, and tapping an entry reports it to the
 * listener and closes the dialog.
 */
public class CustomChoiceDialog extends Dialog {

    /**
     * Private, so create() is the only way to obtain one and its views are always set up.
     */
    private CustomChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String[] items;
        /**
         * Stays 0 unless setItems is called, which preselects the first row.
         */
        private int checkedItem;
        private AdapterView.OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items, int checkedItem) {
            this.items = items;
            this.checkedItem = checkedItem;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public CustomChoiceDialog create() {
            CustomChoiceDialog dialog = new CustomChoiceDialog(context);
            // Must come before setContentView, because Android rejects a window feature requested
            // after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom_choice);
            ((TextView) dialog.findViewById(R.id.tv_choice_title)).setText(title);
            ListView listView = dialog.findViewById(R.id.lv_choice);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            listView.setItemChecked(checkedItem, true);
            // The dialog closes after the first tap whether or not a listener was set.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dialog.dismiss();
            });
            return dialog;
        }
    }
}
