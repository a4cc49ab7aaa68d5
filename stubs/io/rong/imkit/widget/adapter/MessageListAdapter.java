// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a conversation in the layout rc_item_message: the time (rc_time, shown when 3 minutes
 * or more passed since the row above), the sender's portrait (rc_left / rc_right) and the content
 * (rc_content) drawn by the provider registered for its type. Clicks go to the conversation click
 * listener first, then to the provider.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<UIMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows of different types have different content views, so each row gets a new one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage data = getItem(position);
        View v = LayoutInflater.from(context).inflate(RongUtils.getResId(context, "layout", "rc_item_message"), parent, false);
        ViewGroup content = v.findViewById(RongUtils.getResId(context, "id", "rc_content"));
        content.addView(RongIM.getMessageTemplate(data.getContent().getClass()).newView(context, content));
        bindView(v, position, data);
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindView(View v, int position, UIMessage data) {
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(data.getContent().getClass());
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        Message message = data.getMessage();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        TextView time = v.findViewById(RongUtils.getResId(context, "id", "rc_time"));
        time.setText(DateUtils.formatSameDayTime(message.getSentTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
        boolean gap = position == 0 || message.getSentTime() - getItem(position - 1).getMessage().getSentTime() >= 3 * 60 * 1000L;
        time.setVisibility(gap ? View.VISIBLE : View.GONE);
        ((LinearLayout) v.findViewById(RongUtils.getResId(context, "id", "rc_layout")))
                .setGravity(tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : send ? Gravity.END : Gravity.START);
        ImageView left = v.findViewById(RongUtils.getResId(context, "id", "rc_left"));
        ImageView right = v.findViewById(RongUtils.getResId(context, "id", "rc_right"));
        ImageView portrait = send ? right : left;
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        if (tag.showPortrait()) {
            UserInfo userInfo = data.getContent().getUserInfo() != null ? data.getContent().getUserInfo()
                    : RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            portrait.setVisibility(View.VISIBLE);
            Glide.with(v).load(userInfo == null ? null : userInfo.getPortraitUri()).into(portrait);
            portrait.setOnClickListener(view -> {
                RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                if (listener != null && userInfo != null) {
                    listener.onUserPortraitClick(context, message.getConversationType(), userInfo, message.getTargetId());
                }
            });
        }
        View contentView = ((ViewGroup) v.findViewById(RongUtils.getResId(context, "id", "rc_content"))).getChildAt(0);
        contentView.setOnClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener == null || !listener.onMessageClick(context, view, message)) {
                provider.onItemClick(view, position, data.getContent(), data);
            }
        });
        contentView.setOnLongClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener == null || !listener.onMessageLongClick(context, view, message)) {
                provider.onItemLongClick(view, position, data.getContent(), data);
            }
            return true;
        });
        provider.bindView(contentView, position, data.getContent(), data);
    }
}
