/*
 * Binds a page of RoomInfo to rows. GeneralRecyclerAdapter holds the list and returns each item
 * through getItemObj. onBindViewHolder fills in the name and price and wires the tap to the
 * OnClickItemListener given at construction.
 */
package com.zentafen.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomInfo;

/**
 * The video rooms: each row shows the room name and its entry price; a tap opens the room.
 */
public class RoomAdapter extends GeneralRecyclerAdapter<RoomInfo, RoomAdapter.ViewHolder> {
    /**
     * Must be non-null: it is called with no check on every tap.
     */
    private OnClickItemListener onClickItemListener;

    public RoomAdapter(Context context, OnClickItemListener onClickItemListener) {
        super(context);
        this.onClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Final so that the click listener created below captures this row's room; the listener is
        // set again on each bind, so a recycled row reports the room it now shows.
        final RoomInfo roomInfo = super.getItemObj(position);
        viewHolder.nameTv.setText(roomInfo.getName());
        // The price fills the lab_room_price format as an int; for example, a room with coins 30
        // fills its argument with 30.
        viewHolder.coinsTv.setText(UIHelper.getString(R.string.lab_room_price, roomInfo.getCoins()));
        viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onClickItemListener.onClick(roomInfo);
            }
        });
    }

    /**
     * Finds the two text views once per inflated row, so a bind does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, coinsTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.room_item_name_tv);
            coinsTv = itemView.findViewById(R.id.room_item_coins_tv);
        }
    }

    public interface OnClickItemListener {
        void onClick(RoomInfo roomInfo);
    }
}
