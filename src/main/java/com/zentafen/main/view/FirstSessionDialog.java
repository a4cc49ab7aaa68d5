/*
 * Shows a dialog with a description text, a go-now button and a close view. onCreateView inflates
 * the layout and may turn off the background dim based on the arguments bundle. onActivityCreated
 * then fills the description from the "descMsg" argument and wires both buttons to onClick. Either
 * click dismisses the dialog, and the go-now button first routes to the edit-preferences screen.
 */
package com.zentafen.main.view;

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
import com.zentafen.main.R;

/**
 * 首次会话提示弹框
 */
public class FirstSessionDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because setStyle only takes effect before the dialog is
        // created.
        super.setStyle(DialogFragment.STYLE_NORMAL,R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_first_session, container,false);
        // A transparent window background keeps the default dialog frame from drawing behind the
        // inflated layout.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = super.getArguments();
        if (bundle != null){
            // 获得属性
            boolean isTransparent = bundle.getBoolean("isTransparent",false);
            // A dim amount of 0 leaves the screen behind undarkened; without the flag the style's
            // default dim stays.
            if (isTransparent){
                // 设置透明
                super.getDialog().getWindow().setDimAmount(0f);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View mView = super.getView();
        TextView descTv = mView.findViewById(R.id.dialog_first_session_desc_tv);
        View goNowButton = mView.findViewById(R.id.dialog_first_session_go_now_bt);
        View closeView = mView.findViewById(R.id.dialog_first_session_close_view);

        descTv.setText(bundle.getString("descMsg"));
        closeView.setOnClickListener(this);
        goNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_first_session_go_now_bt){
            // 跳到编辑页面
            ARouter.getInstance().build("/app/EditPreferencesActivity").navigation();
        }
        // Allowing state loss avoids an exception when the click arrives after the host has saved
        // its state.
        super.dismissAllowingStateLoss();
    }
}
