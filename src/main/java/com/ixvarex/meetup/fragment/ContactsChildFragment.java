/*
 * Customises the shared contacts tab for this app: LikedMe uses play event index 4 with its
 * upgrade event name, and every other tab type uses index 5 with the visitors name; rows are drawn
 * by ContactsTwinAdapter.
 */
package com.ixvarex.meetup.fragment;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.ixvarex.meetup.adapter.ContactsTwinAdapter;

public class ContactsChildFragment extends com.zentafen.contacts.fragment.ContactsChildFragment {

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType type) {
        return type == ContactsTabType.LikedMe ? new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success")
                : new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
    }

    @Override
    protected GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType tabType) {
        return new ContactsTwinAdapter(context, tabType);
    }
}
