/*
 * Builds its view in two steps: onCreateView inflates the layout and clears the window background.
 * onActivityCreated reads the RoomInfo argument to fill in the text, then binds the three buttons
 * to ClickListener objects that each carry one fixed tag. The listener, set through
 * setOnClickListener, receives only that tag.
 */
package com.zentafen.room.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomInfo;

/**
 * Shown when the user may not enter the room passed in as "roomInfo": it names the price and
 * offers to leave (tag 0), buy coins (tag 1) or upgrade to VIP (tag 2). The listener decides
 * what happens; the dialog stays until the screen closes.
 */
public class RoomJoinDialog extends DialogFragment {

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because DialogFragment reads the style when it builds the dialog, which
        // happens after onCreate and before onCreateView.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_room_join, container, false);
        // Clearing the window background leaves only the layout's own background visible, without
        // the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // The caller must put a RoomInfo under "roomInfo"; with no arguments or no room, the lines
        // below throw.
        RoomInfo roomInfo = super.getArguments().getParcelable("roomInfo");
        TextView descTv = rootView.findViewById(R.id.dialog_room_join_desc_tv);
        // lab_room_join_desc takes the room name, then its coin price; a room priced 50 fills the
        // second argument with 50.
        descTv.setText(UIHelper.getString(R.string.lab_room_join_desc, roomInfo.getName(), roomInfo.getCoins()));
        rootView.findViewById(R.id.dialog_room_join_close_bt).setOnClickListener(new ClickListener(0));
        rootView.findViewById(R.id.dialog_room_join_coins_bt).setOnClickListener(new ClickListener(1));
        rootView.findViewById(R.id.dialog_room_join_vip_bt).setOnClickListener(new ClickListener(2));
    }

    public class ClickListener extends NoDoubleClickListener {
        /**
         * Fixed per button, so one class serves all three buttons and only the tag tells them
         * apart.
         */
        private final int operateTag;

        ClickListener(int operateTag) {
            this.operateTag = operateTag;
        }

        @Override
        public void onNoDoubleClick(View view) {
            // Taps made before setOnClickListener is called are dropped.
            if (onClickListener != null) {
                onClickListener.onOperateClick(operateTag);
            }
        }
    }

    public interface OnClickListener {

        void onOperateClick(int operateTag);
    }
}
