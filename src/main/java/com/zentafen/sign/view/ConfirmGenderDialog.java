/*
 * A dialog fragment that asks the user to confirm a gender and shows a matching picture under its
 * description text. Two arguments shape it: isTransparent turns off the background dimming, and
 * gender selects the drawable. A click on the confirm button notifies the registered
 * OnClickListener, and a click on either the confirm button or the close view dismisses the
 * dialog.
 */
package com.zentafen.sign.view;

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

import com.zentafen.library.utils.Tools;
import com.zentafen.sign.R;

/**
 * confirm gender dialog
 */
public class ConfirmGenderDialog extends DialogFragment implements View.OnClickListener{


    /**
     * Optional; when it is null, a confirm click only dismisses the dialog.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_gender, container, false);
        // A transparent window background lets the layout's own shapes form the visible dialog
        // edges.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean isTransparent = arguments.getBoolean("isTransparent", false);
            if (isTransparent) {
                // A dim amount of 0 leaves the screen behind the dialog undimmed.
                getDialog().getWindow().setDimAmount(0);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        View confirmBt = view.findViewById(R.id.dialog_confirm_gender_confirm_bt);
        View closeView = view.findViewById(R.id.dialog_confirm_gender_close_view);
        TextView descTV = view.findViewById(R.id.dialog_confirm_gender_desc_tv);
        // Only the bottom slot gets a drawable, so the picture sits below the description text.
        descTV.setCompoundDrawablesWithIntrinsicBounds(0,0,0,getDrawableResId(getArguments().getString("gender")));
        confirmBt.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private int getDrawableResId(String gender) {
        // For gender "Male", this builds "svg_Male_avatar_sel", which is lowercased to
        // "svg_male_avatar_sel" before the lookup.
        String name = "svg_" + gender + "_avatar_sel";
        return Tools.getResourceDrawableIDByName(name.toLowerCase());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm_gender_confirm_bt) {
            if (onClickListener != null) {
                onClickListener.onConfirmClick();
            }
        }
        // Runs on every click, so the close view dismisses the dialog without notifying the
        // listener; the state-loss variant allows dismissal after the state has been saved.
        dismissAllowingStateLoss();
    }

    public interface OnClickListener {
        void onConfirmClick();
    }

}
