/*
 * Extends the library's grid refresh view in two ways. It uses AppGridLayoutManager as the layout
 * manager, so scrolling can be switched off, and it stores the ContactsTabType of the list it
 * shows. All four constructors pass straight through to the library view.
 */
package com.zentafen.contacts.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.utils.AppGridLayoutManager;
import com.zentafen.library.application.App;

/**
 * The contacts grid: knows its tab and uses a grid whose scrolling can be switched off while an
 * item is dragged (RecyclerItemTouchHelperCallback).
 */
public class GeneralGridRefreshView extends com.zentafen.library.view.GeneralGridRefreshView {

    /**
     * Null until setContactsTabType is called; the view never sets it itself.
     */
    private ContactsTabType contactsTabType;

    public GeneralGridRefreshView(Context context) {
        super(context);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Returns the switchable grid with the inherited gridSpanCount columns, built with the
        // application context rather than this view's context.
        return new AppGridLayoutManager(App.mContext, gridSpanCount);
    }

    public ContactsTabType getContactsTabType() {
        return contactsTabType;
    }

    public void setContactsTabType(ContactsTabType contactsTabType) {
        this.contactsTabType = contactsTabType;
    }
}
