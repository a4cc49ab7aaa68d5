// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversation list, drawn in the layout rc_item_conversation: portrait, title, the
 * latest message's summary (from its provider), its time and the unread count.
 */
public class ConversationListAdapter extends BaseAdapter {
    protected final Context context;
    private final List<UIConversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void setConversations(List<UIConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(RongUtils.getResId(context, "layout", "rc_item_conversation"), parent, false);
        bindView(v, position, getItem(position));
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindView(View v, int position, UIConversation data) {
        ImageView portrait = v.findViewById(RongUtils.getResId(context, "id", "rc_left"));
        Glide.with(v).load(data.getIconUrl()).into(portrait);
        portrait.setOnClickListener(view -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener != null) {
                listener.onConversationPortraitClick(context, data.getConversationType(), data.getConversationTargetId());
            }
        });
        ((TextView) v.findViewById(RongUtils.getResId(context, "id", "rc_conversation_title"))).setText(data.getUIConversationTitle());
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(data.getMessageContent().getClass());
        ((TextView) v.findViewById(RongUtils.getResId(context, "id", "rc_conversation_content")))
                .setText(provider == null ? null : provider.getContentSummary(data.getMessageContent()));
        ((TextView) v.findViewById(RongUtils.getResId(context, "id", "rc_conversation_time"))).setText(DateUtils.formatSameDayTime(
                data.getUIConversationTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
        TextView unread = v.findViewById(RongUtils.getResId(context, "id", "rc_unread_message"));
        unread.setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(data.getUnReadMessageCount()));
    }
}
