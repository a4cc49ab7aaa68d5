/*
 * Conversation list screen that keeps the base fragment's behaviour but builds its rows through
 * AppConversationListAdapter instead of the stock adapter.
 */
package com.zentafen.message.view;

import android.content.Context;

import com.zentafen.message.adapter.AppConversationListAdapter;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class AppConversationListFragment extends ConversationListFragment {


    /** 重写Adapter **/
    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new AppConversationListAdapter(context);
    }

}
