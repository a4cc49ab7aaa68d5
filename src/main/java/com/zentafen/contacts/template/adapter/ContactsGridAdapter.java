package com.zentafen.contacts.template.adapter;

import android.content.Context;

import com.zentafen.contacts.adapter.ContactsAdapter;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * The grid the app uses: a tap on an open card starts a chat with that user.
 */
public abstract class ContactsGridAdapter extends ContactsAdapter {

    public ContactsGridAdapter(Context context, ContactsTabType contactsTabType) {
        super(context, contactsTabType);
    }

    /**
     * The chat partner as the app's own user class.
     */
    protected abstract BasicInfo getBasicInfo(ObjectUserInfo userInfo);

    @Override
    protected void onUserClick(ObjectUserInfo userInfo) {
        UIHelper.startChatActivity(Tools.getCacheRongUser(getBasicInfo(userInfo)));
    }
}
