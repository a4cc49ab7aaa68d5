/*
 * Lists the strings from the "items" argument under the "title" argument. A tap returns the chosen
 * string through OnItemClickListener and closes the dialog. Both arguments are read in
 * onActivityCreated, so they must be set before the dialog is shown. The listener is optional:
 * without it, a tap only closes the dialog.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.main.R;

/**
 * 打招呼常用语列表：arguments "title" and "items"; a tapped item goes to the listener and closes
 * the dialog.
 */
public class WinkListDialog extends DialogFragment {

    private OnItemClickListener onItemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wink_list, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View mView = super.getView();
        TextView titleTv = mView.findViewById(R.id.dialog_wink_list_title_tv);
        ListView listView = mView.findViewById(R.id.dialog_wink_list_lv);
        // Arguments are required. A dialog shown without them fails here, because the bundle is
        // used without a null check.
        String[] items = bundle.getStringArray("items");
        titleTv.setText(bundle.getString("title"));
        listView.setAdapter(new ArrayAdapter<>(mView.getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onItemClickListener != null) {
                // The position from the ListView indexes the same array the ArrayAdapter was built
                // from, so the string passed is exactly the row the user saw.
                onItemClickListener.onItemClick(items[position]);
            }
            dismissAllowingStateLoss();
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 监听用户选择
     */
    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
