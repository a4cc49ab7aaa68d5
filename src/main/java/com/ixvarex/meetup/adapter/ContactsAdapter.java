/*
 * Contacts list adapter that supplies the gender dictionary id and, for each tab, the event index
 * and name to report after an upgrade.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.ixvarex.meetup.data.PMDataID;

public class ContactsAdapter extends com.zentafen.contacts.adapter.ContactsAdapter {

    public ContactsAdapter(Context context, ContactsTabType contactsTabType) {
        super(context, contactsTabType);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType) {
        // Only LikedMe maps to index 4. Any other tab, including null, falls through to visitors
        // with index 5.
        if (tabType == ContactsTabType.LikedMe) {
            return new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");
        } else {
            return new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
        }
    }

}
