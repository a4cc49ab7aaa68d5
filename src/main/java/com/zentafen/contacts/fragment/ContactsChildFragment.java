/*
 * Shows one contacts list as a paged grid with drag support, plus an upgrade button when that list
 * is locked. initViews reads the tab type argument and gives it, together with an adapter built by
 * the subclass, to the grid view. It then attaches an ItemTouchHelper and sets the button's
 * visibility. loadData starts the first page. Both refresh and load-more ask the presenter for the
 * tab's list type with the page and size from the grid. Replies arrive in findDataCallBack, which
 * ends the loading state and fills the grid. The fragment is registered on the event bus from
 * onActivityCreated until onDestroy, and reloads itself when its own tab type is posted.
 */
package com.zentafen.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.contacts.utils.RecyclerItemTouchHelperCallback;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;

import java.lang.reflect.Type;

/**
 * One contacts list (argument "contactsTabType") in a grid. Who liked or visited me is VIP: others
 * see the upgrade button, and the adapter blurs the faces.
 */
public abstract class ContactsChildFragment extends BaseMvpFragment<IBaseView, ContactsPresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener {

    /**
     * This is set once in initViews. Every request and every lock check reads it.
     */
    private ContactsTabType tabType;
    private GeneralGridRefreshView gridRefreshView;
    private View upgradeBt;

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType);

    protected abstract GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType tabType);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_child, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This registration is paired with the unregister in onDestroy.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // The arguments must hold a ContactsTabType under "contactsTabType". The enum is
        // Serializable, so it travels in a Bundle.
        tabType = (ContactsTabType) super.getArguments().getSerializable("contactsTabType");
        gridRefreshView = view.findViewById(R.id.general_refresh_content_view);
        upgradeBt = view.findViewById(R.id.fragment_contacts_child_upgrade_bt);
        gridRefreshView.setContactsTabType(tabType);
        gridRefreshView.setBaseAdapter(getContactsAdapter(mActivity, tabType));
        gridRefreshView.setLoadingListener(this);
        gridRefreshView.initAppRecyclerView();
        // The touch callback receives the grid view, and it does the drag handling on the grid's
        // RecyclerView.
        new ItemTouchHelper(new RecyclerItemTouchHelperCallback(gridRefreshView)).attachToRecyclerView(gridRefreshView.getAppRecyclerView());
        showUpgrade();
    }

    private void showUpgrade() {
        // This uses the same rule as the adapter's blur. A VIP sees no button on any tab, and a
        // non-VIP sees it on LikedMe and Visitors.
        boolean locked = tabType != ContactsTabType.MyLikes && !AppUserManager.Instance().isVipFlag();
        upgradeBt.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        upgradeBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_contacts_child_upgrade_bt) {
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex(tabType);
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
        }
    }

    @Override
    protected void loadData() {
        gridRefreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // getType sends 1, 2 or 3, depending on the tab.
        mPresenter.findContacts(tabType.getType(), page, pageSize);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.findContacts(tabType.getType(), page, pageSize);
    }

    /**
     * Its own tab type asks for a fresh first page (tab reselected, or shown by an event).
     */
    public void onEventMainThread(@NonNull ContactsTabType contactsTabType) {
        // Events for other tabs are ignored. The lock is checked again, so a user who has just
        // become VIP no longer sees the button.
        if (contactsTabType == tabType) {
            showUpgrade();
            gridRefreshView.scrollToPositionRefresh();
        }
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // This runs for every reply, failures included, so the loading state always ends. Data is
        // parsed only when the reply succeeds with code 200.
        gridRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The TypeToken keeps the generic type, so Gson builds PageDates of ContactsInfo
            // instead of untyped maps.
            Type type = new TypeToken<PageDates<ContactsInfo>>() {
            }.getType();
            PageDates<ContactsInfo> pageDates = new Gson().fromJson(result.getData(), type);
            gridRefreshView.setRecyclerData(pageDates);
        }
    }
}
