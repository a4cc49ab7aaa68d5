package com.zentafen.contacts.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.contacts.model.ContactsModel;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Each call returns silently when weakReference.get() is null. The tags equal the method names.
 */
public class ContactsPresenter extends BasePresenter<IBaseView> {

    private ContactsModel model = new ContactsModel();

    /**
     * 获取喜欢我的/看过我的/我喜欢的用户
     */
    public void findContacts(int type, int page, int size) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findContacts("findContacts", type, page, size, activity, this);
        }
    }
}
