/*
 * Shows a horizontal row of games for a quit screen, built from a list of game id strings.
 * setItems replaces the list and redraws the row. Each bound row looks up its id, fills in the
 * icon and name, and on click passes the id to the listener that was registered when the row was
 * bound. An id that finds nothing leaves an empty row that cannot be clicked.
 */
package com.cmcm.cmgame.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad.if__2;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class QuitGameItemHorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list; setItems copies into it rather than keeping the caller's list.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Stays null until a listener is set, and clicks on bound rows are ignored while it is null.
     */
    private onGameStartListener listener = null;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmgame_sdk_view_quit_game_for_horizontal, parent, false);
        return new GameItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GameItemViewHolder)holder).bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list makes addAll throw after the old items are already cleared; notifyDataSetChanged
     * then rebinds every visible row.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Rows already on screen keep the listener captured at their last bind; the new one takes
     * effect only once they are rebound, for example after the next setItems.
     */
    public void setOnGameStartListener(onGameStartListener listener) {
        this.listener = listener;
    }

    private static class GameItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImageView;
        private TextView nameTextView;

        GameItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.cmgame_sdk_icon_iv);
            nameTextView = itemView.findViewById(R.id.cmgame_sdk_name_tv);
        }

        /**
         * When the game id doesn't resolve to any info, the recycled row's icon, name and click
         * listener from its previous binding are cleared.
         */
        private void bind(String gameId, final onGameStartListener listener) {
            GameInfo gameInfo = if__2.if__3(gameId);
            if (gameInfo == null) {
                iconImageView.setImageDrawable(null);
                nameTextView.setText("");
                itemView.setOnClickListener(null);
                return;
            }
            // The square icon URL is passed together with the target view, and the name comes
            // straight from the looked-up info.
            com.cmcm.cmgame.common.if_.do_.do__3(iconImageView.getContext(), gameInfo.getIconUrlSquare(), iconImageView);
            nameTextView.setText(gameInfo.getName());
            setClickListener(gameId, listener);
        }

        private void setClickListener(final String gameId, final onGameStartListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (listener != null) {
                                                    listener.onGameStart(gameId);
                                                }
                                            }
                                        }
            );
        }
    }

    public interface onGameStartListener{

        void onGameStart(String gameId);

    }

}
