/*
 * Confirmation dialog for a call invitation: it reads a title, a BaseUserInfo and gender
 * parameters from its arguments, then shows the user's circular avatar, a VIP badge and the title.
 * Arguments must be set before the dialog is shown, because onActivityCreated reads the bundle and
 * the user info without null checks. The caller sets a callback through setOnClickListener. A
 * click on the view with the confirm_bt id calls it with true, and a click on either view
 * dismisses the dialog.
 */
package com.zentafen.message.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

public class InviteCallDialog extends DialogFragment {
    private View confirmView;
    private View cancelView;
    /**
     * Optional receiver of the confirm click; when it is null, clicks only dismiss the dialog.
     */
    private OnClickListener onClickListener;
    private BaseUserInfo baseUserInfo;

    public InviteCallDialog() {
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme here because setStyle only takes effect when it is called
        // before the dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invite_call, container, false);
        // Clears the window background so only the inflated layout's own shape shows; this relies
        // on the fragment being shown as a dialog, otherwise getDialog() returns null.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View contentView = super.getView();
        Bundle args = super.getArguments();
        String title = args.getString("title");
        baseUserInfo = args.getParcelable("userInfo");
        int[] genderParams = args.getIntArray("genderParams");
        // A missing or empty title falls back to the default invite text resource.
        title = StringUtils.isEmpty(title) ? UIHelper.getString(R.string.lab_invite_call_title) : title;

        ImageView avatarIv = contentView.findViewById(R.id.dialog_invite_call_avatar_iv);
        ImageView typeIv = contentView.findViewById(R.id.dialog_invite_call_type_iv);
        cancelView = contentView.findViewById(R.id.dialog_invite_call_confirm_bt);
        confirmView = contentView.findViewById(R.id.dialog_invite_call_cancel_bt);
        TextView titleTv = contentView.findViewById(R.id.dialog_invite_call_title_tv);

        // The badge is shown only for VIP users and otherwise removed from the layout.
        typeIv.setVisibility(baseUserInfo.isVipFlag() ? View.VISIBLE : View.GONE);
        initUserAvatarView(baseUserInfo, avatarIv, genderParams);
        titleTv.setText(title);
        initListener();
    }

    private void initUserAvatarView(BaseUserInfo userInfo, ImageView avatarView, int[] genderParams) {
        // The gender-based drawable is the placeholder shown while the remote image loads.
        int drawableId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), genderParams);
        RequestOptions options = new RequestOptions()
                .placeholder(drawableId)
                .transform(new CircleCrop(), new CenterCrop());
        // Loading through the application context ties the request to the app's lifetime rather
        // than to this fragment's.
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(avatarView);
    }

    private void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the view whose id is confirm_bt reports a choice, and always with true; the
            // other view never calls the listener.
            if (v.getId() == R.id.dialog_invite_call_confirm_bt && onClickListener != null) {
                onClickListener.onOperateClick(true);
            }
            // Dismissing while allowing state loss avoids an exception when the click arrives
            // after the fragment's state has been saved.
            dismissAllowingStateLoss();
        }
    }


    public interface OnClickListener {
        void onOperateClick(boolean operateFlag);
    }
}
