/*
 * Shows a message dialog with a description, a dismiss button and an optional bottom text action,
 * all configured through the fragment's arguments. onCreate applies the dialog style, onCreateView
 * inflates the layout, clears the window background and can remove dimming, and onActivityCreated
 * binds the arguments to the views and wires the clicks. The bottom action calls the
 * OnClickListener set through setOnClickListener and then dismisses. With no listener it opens the
 * feedback route instead and leaves the dialog open.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

public class GeneralMsgDialog extends DialogFragment {

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void buttonOperate();
    }

    /**
     * Kept as a plain field rather than in the arguments, so it must be set on the instance that
     * is shown. An instance without it falls back to the feedback route.
     */
    private OnClickListener onClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_general_msg, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = getArguments();
        if (arguments != null){
            // With isTransparent true the dim amount is zero, so the screen behind the dialog is
            // not darkened; when the flag is absent or false the style's dimming stays.
            if (arguments.getBoolean("isTransparent", false)){
                super.getDialog().getWindow().setDimAmount(0f);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // An empty Bundle lets the lookups below fall back to their defaults, so the bottom text
        // is shown and the description is empty.
        if (arguments == null) {
            arguments = new Bundle();
        }
        View view = super.getView();
        boolean bottomFlag = arguments.getBoolean("bottomFlag", true);
        TextView bottomTv = view.findViewById(R.id.dialog_general_msg_bottom_tv);
        View gotItBt = view.findViewById(R.id.dialog_general_msg_got_it_bt);
        TextView descTv = view.findViewById(R.id.dialog_general_msg_desc_tv);
        bottomTv.setVisibility(bottomFlag ?View.VISIBLE : View.GONE);
        descTv.setText(arguments.getString("descMsg"));
        gotItBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        bottomTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickListener != null){
                    onClickListener.buttonOperate();
                    dismissAllowingStateLoss();
                }else {
                    ARouter.getInstance().build("/main/FeedbackActivity").navigation();
                }
            }
        });
    }



}
