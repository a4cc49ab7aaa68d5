/*
 * A dialog fragment whose setup runs in onActivityCreated. It reads the BaseUserInfo from the
 * "userInfo" argument and loads the cropped avatar, with a gender-based placeholder built from
 * getGenderParams. Both buttons share one handler that notifies the optional listener and then
 * dismisses; the recharge button first opens the coin purchase screen.
 */
package com.zentafen.interact.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * Tells the user that the coins ran out during a call with the user passed in as "userInfo". The
 * recharge button opens the coins shop; both buttons notify the listener and close the dialog.
 * Subclasses supply the gender parameters for the placeholder avatar.
 */
public abstract class GoldInadequateDialog extends DialogFragment {

    /**
     * Optional; when it is unset the buttons still close the dialog.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, or it has no effect.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_gold_inadequate, container, false);
        // Makes the dialog window background transparent, so only the inflated layout is drawn.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // The dialog must be created with a "userInfo" Parcelable argument; with no arguments or
        // no such key, this line or the next throws a NullPointerException.
        BaseUserInfo baseUserInfo = super.getArguments().getParcelable("userInfo");
        ImageView avatarView = rootView.findViewById(R.id.dialog_gold_inadequate_avatar_iv);
        // The placeholder drawable comes from the user's gender together with the subclass's
        // parameters.
        int defaultAvatar = Tools.getUserGenderAvatarSvgCircleImg(baseUserInfo.getGender(), getGenderParams());
        RequestOptions options = new RequestOptions()
                .placeholder(defaultAvatar)
                .transform(new CircleCrop(), new CenterCrop());
        // Glide is given the application context, so the load follows the application's lifecycle
        // rather than this dialog's; 80 is the size passed to getCropUrl.
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(80)).apply(options).into(avatarView);
        rootView.findViewById(R.id.dialog_gold_inadequate_recharge_bt).setOnClickListener(new ClickListener());
        // Each button gets its own listener instance; both run the same handler and are told apart
        // by view id.
        rootView.findViewById(R.id.dialog_gold_inadequate_cancel_bt).setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_gold_inadequate_recharge_bt) {
                // Only the recharge button opens the shop; both buttons then notify and close.
                UIHelper.startBuyCoinsActivity();
            }
            if (onClickListener != null) {
                onClickListener.onOperateClick();
            }
            // Allows dismissing even after the host's state has been saved, where a plain
            // dismiss() would throw.
            dismissAllowingStateLoss();
        }
    }

    public interface OnClickListener {

        void onOperateClick();
    }

    /**
     * The returned array is passed unchanged to Tools.getUserGenderAvatarSvgCircleImg to choose
     * the placeholder avatar.
     */
    protected abstract int[] getGenderParams();
}
