// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The connected user's conversations of the types named by the URI
 * (rong://pkg/conversationlist?private=false&...), latest first, reloaded when the store changes.
 * A row click goes to the behavior listener; unhandled, it opens the conversation.
 */
public class ConversationListFragment extends Fragment {
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private ConversationListAdapter adapter;
    private ListView listView;
    private final Runnable watcher = () -> listView.post(this::load);

    /**
     * Each query parameter names a type to list; the stand-in shows every type flat.
     */
    public void setUri(Uri uri) {
        types.clear();
        for (String name : uri.getQueryParameterNames()) {
            types.add(Conversation.ConversationType.valueOf(name.toUpperCase(Locale.US)));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = onResolveAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation data = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(getContext(), view, data)) {
                RongIM.getInstance().startConversation(getContext(), data.getConversationType(),
                        data.getConversationTargetId(), data.getUIConversationTitle());
            }
        });
        // When no listener handles a long press, nothing happens here, where the SDK's
        // conversation list opens its own options menu for the row.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(getContext(), view, adapter.getItem(position));
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addStoreWatcher(watcher);
        load();
    }

    @Override
    public void onPause() {
        RongIMClient.removeStoreWatcher(watcher);
        super.onPause();
    }

    private void load() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    rows.add(new UIConversation(conversation));
                }
                adapter.setConversations(rows);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }
}
