package com.zentafen.message.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zentafen.library.application.App;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.message.R;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 消息列表：the Chats page of the message tab, a flat list of the private and system
 * conversations (AppConversationListFragment). A click opens the private chat.
 */
public class ChatsFragment extends NormalBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        ConversationListFragment fragment = (ConversationListFragment) super.getChildFragmentManager()
                .findFragmentById(R.id.conversationlist);
        // As in MessageListActivity: each query parameter is a type to list, "false" means not
        // aggregated.
        Uri uri = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);
    }
}
