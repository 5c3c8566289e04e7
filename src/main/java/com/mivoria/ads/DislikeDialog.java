/*
 * Lists the filter words of a DislikeInfo by name. A tap passes the tapped FilterWord to the
 * listener, if one is set, and then dismisses the dialog.
 */
package com.mivoria.ads;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * The app's own dislike list for a CSJ express ad: tapping a reason reports it and closes the list.
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Optional; it may be set at any time before a tap, because the click handler reads it only
     * when an item is tapped.
     */
    OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        setTitle("不喜欢的原因");
        List<FilterWord> words = dislikeInfo.getFilterWords();
        // names is filled in the same order as words, so a list position indexes both; an empty
        // list gives an empty dialog.
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Without a listener a tap only closes the dialog.
            if (onDislikeItemClick != null) {
                onDislikeItemClick.onItemClick(words.get(position));
            }
            // Runs after the callback, so the listener sees the tapped word before the dialog goes
            // away.
            dismiss();
        });
        setContentView(listView);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
