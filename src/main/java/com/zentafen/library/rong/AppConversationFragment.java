/*
 * Chat screen fragment that keeps the base conversation behaviour but supplies its own list
 * adapter, so messages render through AppMessageListAdapter.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class AppConversationFragment extends ConversationFragment {

    @Override
    public void onSwitchToggleClick(View v, ViewGroup container) {
        super.onSwitchToggleClick(v, container);
    }

    /**
     * The base fragment calls this to build its message list adapter.
     */
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new AppMessageListAdapter(context);
    }
}
