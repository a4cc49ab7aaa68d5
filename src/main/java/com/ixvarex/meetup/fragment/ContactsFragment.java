/*
 * Makes the contacts screen build this app's ContactsChildFragment for its tabs.
 */
package com.ixvarex.meetup.fragment;

public class ContactsFragment extends com.zentafen.contacts.fragment.ContactsFragment {

    @Override
    protected com.zentafen.contacts.fragment.ContactsChildFragment getContactsChildFragment() {
        return new ContactsChildFragment();
    }
}
