// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The conversation named by the activity's URI (rong://pkg/conversation/private?targetId=...):
 * its messages, oldest first, above the input extension (id rc_extension). Shown messages are
 * marked read, and the list is reloaded when the store changes.
 */
public class ConversationFragment extends Fragment {
    private MessageListAdapter adapter;
    private RongExtension extension;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private final Runnable watcher = () -> listView.post(this::load);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = onResolveAdapter(getContext());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(getContext());
        extension.setId(RongUtils.getResId(getContext(), "id", "rc_extension"));
        extension.setFragment(this);
        extension.setConversation(conversationType, targetId);
        layout.addView(extension);
        return layout;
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
        // Loads the whole conversation in one call, where the SDK's conversation screen loads its
        // history a page at a time as the user scrolls up.
        RongIM.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                List<UIMessage> rows = new ArrayList<>();
                for (Message message : messages) {
                    rows.add(0, new UIMessage(message));
                }
                adapter.setMessages(rows);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean changed) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        extension.onRequestPluginPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Called by the input extension's switch button; the stand-in's extension has none.
     */
    public void onSwitchToggleClick(View v, ViewGroup container) {
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }
}
