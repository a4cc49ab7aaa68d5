/*
 * Shows a modal message with a description and two buttons, whose texts come from the argument
 * Bundle keys "topMsg", "descMsg" and "bottomMsg". The optional "isTransparent" flag turns off the
 * dimming behind the dialog. onCreate sets the style, onCreateView inflates the layout and clears
 * the window background, and onActivityCreated fills in the texts and wires the buttons. Each
 * button first reports to the optional listener, passing true for the top button and false for the
 * bottom one, and then dismisses the dialog.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * 业务消息对话框
 * <p>
 * 使用方法：
 * Bundle bundle = new Bundle();
 * bundle.putBoolean("isTransparent", false);
 * bundle.putString("topMsg", "test top");
 * bundle.putString("bottomMsg", "test bottom");
 * bundle.putString("descMsg", "test descMsg");
 * <p>
 * BusinessMsgDialog dialog = new BusinessMsgDialog();
 * dialog.setArguments(bundle);
 * dialog.show(getFragmentManager(), "test");
 */
public class BusinessMsgDialog extends DialogFragment {

    /**
     * May stay null; a click then only dismisses the dialog. It is a plain field, so it has to be
     * set again on any new instance.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because DialogFragment applies its style when it builds the dialog,
        // which happens after this.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_general_msg, container, false);
        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            // Defaults to false, so dimming stays on when the key is absent; a dim amount of 0
            // removes it.
            boolean isTransparent = arguments.getBoolean("isTransparent", false);
            if (isTransparent) {
                super.getDialog().getWindow().setDimAmount(0f);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read without a null check, so setArguments must be called before show. A missing key
        // yields null, and the matching view then shows empty text.
        Bundle arguments = super.getArguments();
        View view = super.getView();
        Button bottomButton = view.findViewById(R.id.business_general_msg_bottom_bt);
        TextView descTv = view.findViewById(R.id.business_general_msg_desc_tv);
        Button topButton = view.findViewById(R.id.business_general_msg_top_bt);
        topButton.setText(arguments.getString("topMsg"));
        descTv.setText(arguments.getString("descMsg"));
        bottomButton.setText(arguments.getString("bottomMsg"));
        topButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickListener != null) {
                    // Passes the dialog itself so the listener can act on it. The dismiss below
                    // runs whether or not a listener is set.
                    onClickListener.buttonOperate(true, BusinessMsgDialog.this);
                }
                // Allowing state loss keeps the dismiss from throwing if the host has already
                // saved its state.
                BusinessMsgDialog.this.dismissAllowingStateLoss();
            }
        });
        bottomButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Same flow as the top button, but reports false.
                if (onClickListener != null)
                    onClickListener.buttonOperate(false, BusinessMsgDialog.this);
                BusinessMsgDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Receives which button was pressed and the dialog it belongs to.
     */
    public interface OnClickListener {
        void buttonOperate(boolean isTopBt, DialogFragment dialogFragment);
    }

}
