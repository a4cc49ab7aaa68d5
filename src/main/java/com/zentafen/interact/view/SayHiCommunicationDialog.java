/*
 * Shows a confirmation dialog offering to start a chat with another user, with that user's round
 * avatar, VIP badge and a title. The arguments carry an optional title and a required parcelable
 * user, and a missing title is built from the user's nickname. Both buttons share one
 * double-click-guarded listener: confirm opens the chat with that user, then either button
 * notifies OnClickListener and dismisses. Subclasses supply the gender parameters used to pick the
 * placeholder avatar.
 */
package com.zentafen.interact.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

public abstract class SayHiCommunicationDialog extends DialogFragment {

    private OnClickListener onClickListener ;
    private View cancelView, confirmView ;
    private BaseUserInfo baseUserInfo ;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is created, hence onCreate.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sayhi_communication, container, false) ;
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView() ;
        Bundle bundle = super.getArguments() ;
        String title = bundle.getString("title") ;
        // The user is required; it is dereferenced below without a null check.
        baseUserInfo = bundle.getParcelable("userInfo") ;
        if (StringUtils.isEmpty(title))
            title = UIHelper.getString(R.string.lab_sayhi_communication_title,baseUserInfo.getNickName());
        ImageView avatarView = rootView.findViewById(R.id.dialog_sayhi_communication_avatar_iv) ;
        ImageView typeView = rootView.findViewById(R.id.dialog_sayhi_communication_type_iv) ;
        confirmView = rootView.findViewById(R.id.dialog_sayhi_communication_confirm_bt) ;
        cancelView = rootView.findViewById(R.id.dialog_sayhi_communication_cancel_bt) ;
        TextView titleTv = rootView.findViewById(R.id.dialog_sayhi_communication_title_tv) ;
        // The badge shows only for VIP users.
        typeView.setVisibility(baseUserInfo.isVipFlag() ? View.VISIBLE : View.GONE);
        initUserAvatarView(baseUserInfo,avatarView);
        titleTv.setText(title);
        initListener();
    }

    private void initUserAvatarView(BaseUserInfo baseUserInfo,ImageView imageView){
        // These subclass values are passed along with the user's gender to choose the placeholder
        // drawable.
        int genderParams[] = getGenderParams() ;
        int defaultAvatar = Tools.getUserGenderAvatarSvgCircleImg(baseUserInfo.getGender(),genderParams) ;
        // The placeholder shows until the image loads, or stays if loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(defaultAvatar)
                .transform(new CircleCrop(),new CenterCrop());
        // The application context ties the request to the app rather than to this fragment's
        // lifecycle; the crop URL is requested at size 80.
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(80))
                .apply(options).into(imageView);
    }

    private void initListener(){
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    private void startChatActivity(){
        UIHelper.startChatActivity(Tools.getCacheRongUser(baseUserInfo));
    }

    //--------------------------------------点击事件--------------------------------------------

    public class ClickListener extends NoDoubleClickListener{

        @Override
        public void onNoDoubleClick(View view) {
            // Only confirm opens the chat; cancel skips straight to the shared steps below.
            if (view.getId()==R.id.dialog_sayhi_communication_confirm_bt){
                startChatActivity() ;
            }
            // The listener fires for both buttons and is not told which one was pressed.
            if (onClickListener != null){
                onClickListener.onOperateClick();
            }
            // The dialog always closes, after the chat activity has been started on confirm.
            dismissAllowingStateLoss();
        }
    }

    //-------------------------------------函数式接口-------------------------------------------

    public interface OnClickListener{

        /**
         * Runs after either button, before the dialog dismisses.
         */
        void onOperateClick() ;
    }

    //--------------------------------------抽象方法--------------------------------------------

    protected abstract int[] getGenderParams();
}
