// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a conversation, each drawn by the provider registered for its content type.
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
     * Rows of different types have different views, so each row gets a new one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage data = getItem(position);
        View v = RongIM.getMessageTemplate(data.getContent().getClass()).newView(context, parent);
        bindView(v, position, data);
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindView(View v, int position, UIMessage data) {
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(data.getContent().getClass());
        provider.bindView(v, position, data.getContent(), data);
    }
}
