/*
 * Replaces the chat list's tap handling for image messages: a tapped image opens
 * PicturePagerActivity with the whole Message in the "message" extra, and the parent's handler is
 * not called.
 */
package com.zentafen.library.rong;

import android.content.Intent;
import android.view.View;

import com.zentafen.library.activity.PicturePagerActivity;
import com.zentafen.library.application.App;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.ImageMessage;

/**
 * 修改图片消息查看
 */
@ProviderTag(messageContent = ImageMessage.class,showProgress = false,showReadState = true)
public class ImageMessageItemProvider extends io.rong.imkit.widget.provider.ImageMessageItemProvider {
    /**
     * 图片消息点击事件逻辑处理
     *
     * @param view     点击的View
     * @param position 点击的信息在列表中的位置
     * @param content  被点击的图片消息内容
     * @param message  被点击的消息的实体信息
     */
    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        // A null content makes the tap do nothing.
        if (content != null) {
            Intent intent = new Intent(App.mContext, PicturePagerActivity.class);
            intent.putExtra("message", message.getMessage());
            // Needed because the activity is started from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
        }
    }
}
