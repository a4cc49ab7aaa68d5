/*
 * Renders CallRecordMessage rows in the chat list. newView inflates each row and stores a
 * ViewHolder as its tag. bindView picks the bubble side and call icon from the message direction,
 * then parses content as CallRecordMsgInfo JSON and chooses the wording from the call outcome and
 * from whether the local user performed it. Tapping a row posts a CallRecordMsgEvent with the
 * conversation's target id.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.entity.CallRecordEnum;
import com.zentafen.library.entity.CallRecordMsgInfo;
import com.zentafen.library.event.CallRecordMsgEvent;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Rows stay aligned to the side like normal messages, not centered.
 */
@ProviderTag(messageContent = CallRecordMessage.class, centerInHorizontal = false)
public class CallRecordMessageItemProvider extends IContainerItemProvider.MessageProvider<CallRecordMessage> {

    /**
     * Caches the text view so bindView avoids looking it up on every bind.
     */
    static class ViewHolder {
        TextView msgTv;
        Context mContext;

        public ViewHolder(View view, Context context) {
            mContext = context;
            msgTv = view.findViewById(R.id.rc_item_call_record_message_tv);
        }
    }


    @Override
    public void bindView(View v, int position, CallRecordMessage content, UIMessage message) {

        // The tag must be the holder set in newView; any other view would fail this cast.
        ViewHolder holder = (ViewHolder) v.getTag();

        // Sent calls use the right bubble with the end icon after the text. Received calls use the
        // left bubble with the start icon before the text.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {    //消息方向，自己发送的
            holder.msgTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_video_call_end, 0);
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.msgTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_video_call_start, 0, 0, 0);
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        String extraStr = content.getContent();
        // Empty content removes the icon set above and falls back to the generic video-call label.
        if (StringUtils.isEmpty(extraStr)) {
            holder.msgTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            holder.msgTv.setText(R.string.rc_message_video_call);
        } else {
            String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
            Gson gson = new Gson();
            CallRecordMsgInfo info = gson.fromJson(extraStr, CallRecordMsgInfo.class);
            // Each outcome has two wordings chosen by the executor. For example, a Cancelled
            // record whose executorId equals the local user id reads as canceled; otherwise it
            // reads as canceled by the caller.
            if (info.getCmdType() == CallRecordEnum.Cancelled.getCmdType()) {
                if (info.getExecutorId().equals(userId)) {
                    holder.msgTv.setText(R.string.rc_message_call_record_canceled);
                } else {
                    holder.msgTv.setText(R.string.rc_message_call_record_canceled_by_caller);
                }
            } else if (info.getCmdType() == CallRecordEnum.Rejected.getCmdType()) {
                if (info.getExecutorId().equals(userId)) {
                    holder.msgTv.setText(R.string.rc_message_call_record_declined);
                } else {
                    holder.msgTv.setText(R.string.rc_message_call_record_declined_by_user);
                }
            } else if (info.getCmdType() == CallRecordEnum.NoResponse.getCmdType()) {
                if (info.getExecutorId().equals(userId)) {
                    holder.msgTv.setText(R.string.rc_message_call_record_was_not_answered);
                } else {
                    holder.msgTv.setText(R.string.rc_message_call_record_not_answered);
                }
            } else if (info.getCmdType() == CallRecordEnum.Connected.getCmdType()) {
                // Connected calls show the call time formatted into the duration string.
                holder.msgTv.setText(UIHelper.getString(R.string.rc_message_call_record_duration,info.getCallTime()));
            }
        }
    }

    @Override
    public Spannable getContentSummary(CallRecordMessage data) {
        // Conversation list previews show the same generic label whatever the outcome.
        String text = UIHelper.getString(R.string.rc_message_video_call);
        return new SpannableString(text);
    }

    @Override
    public void onItemClick(View view, int position, CallRecordMessage content, UIMessage message) {
        // The event carries only the target id; subscribers on the event bus decide what happens
        // next.
        CallRecordMsgEvent event = new CallRecordMsgEvent(message.getTargetId());
        EventBusManager.Instance().post(event);
    }

    @Override
    public void onItemLongClick(View view, int position, CallRecordMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the root's layout params are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_call_record_message, null);
        ViewHolder holder = new ViewHolder(view, context);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemLongClickAction(View view, int position, UIMessage message) {
    }
}
