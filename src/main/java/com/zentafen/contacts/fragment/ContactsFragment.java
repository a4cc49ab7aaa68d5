/*
 * Shows one child list page per ContactsTabType in a ViewPager joined to a TabLayout, and builds
 * the pages through the subclass's getContactsChildFragment with each page's tab type in the
 * "contactsTabType" argument. It is registered on the event bus from onActivityCreated to
 * onDestroy. Child-tab events, main-tab refresh events and tab reselection each post the
 * ContactsTabType of the page that should refresh.
 */
package com.zentafen.contacts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyChildTabInfo;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人: one child list per ContactsTabType. The "childTab" argument picks the first tab shown.
 */
public abstract class ContactsFragment extends NormalBaseFragment implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Must return a new instance on each call: initViews calls it once per tab type and gives each
     * instance its own arguments.
     */
    protected abstract ContactsChildFragment getContactsChildFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so both onEventMainThread handlers receive
        // events for the whole life of this fragment instance.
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
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        viewPager = view.findViewById(R.id.fragment_contacts_pager_view);
        tabLayout = view.findViewById(R.id.fragment_contacts_tab_view);
        contentTv.setText(R.string.lab_contacts);

        ContactsTabType[] tabTypes = ContactsTabType.values();
        List<Fragment> fragments = new ArrayList<>();
        for (ContactsTabType tabType : tabTypes) {
            ContactsChildFragment fragment = getContactsChildFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("contactsTabType", tabType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The limit equals the page count, for example 3 for three tab types, so every page stays
        // alive and switching tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Tabs are built from the adapter, so titles are set after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager makes the pages nested fragments owned by this fragment.
        viewPager.setAdapter(new BasePagerAdapter(super.getChildFragmentManager(), fragments));
        for (int i = 0; i < tabTypes.length; i++) {
            // Tab i takes the title of tabTypes[i], because the adapter holds the pages in the
            // same enum order.
            tabLayout.getTabAt(i).setText(tabTypes[i].getTitleResId());
        }
        Bundle arguments = super.getArguments();
        // getInt gives 0 when "childTab" is absent, so the first tab is shown by default.
        if (arguments != null) viewPager.setCurrentItem(arguments.getInt("childTab"));
    }

    @Override
    protected void initListener() {
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Shows the asked child tab (e.g. My likes after a batch like) and refreshes it.
     */
    public void onEventMainThread(@NonNull NotifyChildTabInfo childTabInfo) {
        if (childTabInfo.getTabType() == MainTabType.Contacts) {
            viewPager.setCurrentItem(childTabInfo.getChildTab());
            // The child tab index is used both as the page index and as the index into
            // ContactsTabType.values(), so it must be a valid enum index.
            EventBusManager.Instance().post(ContactsTabType.values()[childTabInfo.getChildTab()]);
        }
    }

    /**
     * A main-tab refresh (All or Contacts) refreshes the child tab shown.
     */
    public void onEventMainThread(@NonNull MainTabType... mainTabTypes) {
        for (MainTabType type : mainTabTypes) {
            if (type == MainTabType.All || type == MainTabType.Contacts) {
                // Posts at most one refresh, for the page shown now; break stops after the first
                // match even when both All and Contacts are in the array.
                EventBusManager.Instance().post(ContactsTabType.values()[viewPager.getCurrentItem()]);
                break;
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the tab already shown asks that page to refresh; selecting a different tab
        // posts nothing.
        EventBusManager.Instance().post(ContactsTabType.values()[tab.getPosition()]);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
