/*
 * Adapts a list of video chat messages for a ListView, binding each row to a text line with
 * optional translation, an avatar, or a gift icon. getView reuses convertView with a ViewHolder
 * kept in the view's tag. Every branch below therefore sets visibility both ways, clearing
 * whatever a recycled row showed before.
 */
package com.zentafen.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.VideoMsgInfo;
import com.zentafen.library.adapter.GeneralAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.rong.TranslationTextView;
import com.zentafen.library.utils.StringUtils;

import java.util.List;

public class VideoMsgAdapter extends GeneralAdapter<VideoMsgInfo> {

    public VideoMsgAdapter(Context context, List<VideoMsgInfo> list){
        super(context);

        // Copies the given entries into the adapter's own list, so later changes to the caller's
        // list are not reflected.
        this.objects.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.video_msg_item, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        VideoMsgInfo msgInfo = (VideoMsgInfo) getItem(position);
        String translationText = msgInfo.getTranslationTxt();
        String originalText = msgInfo.getOriginalTxt();
        // Cleared first because a recycled row may still carry the previous message's translation.
        viewHolder.textView.resetTranslationText();
        viewHolder.textView.setText(originalText);
        // A translation is added only when it is non-empty, not blank and differs from the
        // original text.
        if(!StringUtils.isEmpty(translationText) && !translationText.equals(originalText) && !StringUtils.isEmpty(translationText.trim())){
            viewHolder.textView.setTranslationText(translationText);
        }

        /*设置头像*/
        if(msgInfo.isSystemMsg() == false && msgInfo.getUserInfo() != null){
            viewHolder.avatarIv.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.svg_man_avatar_nor).centerCrop().circleCrop();
            Glide.with(App.mContext).load(msgInfo.getUserInfo().getCropUrl(80)).apply(requestOptions).into(viewHolder.avatarIv);
        }else{
            viewHolder.avatarIv.setVisibility(View.GONE);
        }

        /*设置礼物图片*/
        if(msgInfo.getGiftInfo() != null){
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.iconIv.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small).centerCrop();
            Glide.with(App.mContext).load(msgInfo.getGiftInfo().getIconUrl(100)).apply(requestOptions).into(viewHolder.iconIv);
        }else {
            viewHolder.iconIv.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        private TranslationTextView textView;
        private ImageView iconIv;
        private ImageView avatarIv;

        public ViewHolder(View convertView){
            iconIv = convertView.findViewById(R.id.video_msg_item_icon_iv);
            textView = convertView.findViewById(R.id.video_msg_item_text_view);
            avatarIv = convertView.findViewById(R.id.video_msg_item_user_avatar_iv);
        }
    }
}
