/*
 * Replaces the tap handling for short-video messages in the chat list: after a media permission
 * check it opens SightPlayerActivity with the sight content, the full Message and the
 * upload/download progress. Long-click and the sight-list image are switched off through boolean
 * extras. If no activity in this package can handle the intent, a toast is shown instead.
 */
package com.zentafen.library.rong;

import android.content.Intent;
import android.view.View;

import com.zentafen.library.activity.SightPlayerActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.message.SightMessage;

/**
 * 小视频发送列表条目
 */
@ProviderTag(messageContent = SightMessage.class, showProgress = false, showReadState = true)
public class SightMessageItemProvider extends io.rong.imkit.widget.provider.SightMessageItemProvider {
    /**
     * 点击小视频的触发事件
     *
     * @param view    点击事件的View
     * @param i       点击事件对应信息的位置
     * @param content 消息实体类{@link SightMessage}
     * @param message 封装消息的{@link UIMessage}
     */
    @Override
    public void onItemClick(View view, int i, SightMessage content, UIMessage message) {

        if (null != content) {

            // Without media permission the tap is ignored and nothing is shown.
            if (!RongOperationPermissionUtils.isMediaOperationPermit(view.getContext()))
                return;

            Intent intent = new Intent(App.mContext,SightPlayerActivity.class);
            // Limits resolution to this app's package, so only its own SightPlayerActivity can
            // receive the intent.
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("SightMessage",content);
            intent.putExtra("Message",message.getMessage());
            // Progress comes from the UIMessage, so the player sees the current transfer state.
            intent.putExtra("Progress",message.getProgress());
            intent.putExtra("taLongClickable",false);
            intent.putExtra("fromSightListImageVisible",false);
            // Needed because App.mContext is used to start the activity, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when nothing in the package handles the intent.
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                App.mContext.startActivity(intent);
            }else {
                UIHelper.showToast("Sight Module does not exist." );
            }
        }
    }
}
