/*
 * Customises the shared message screen with MatchesAdapter for matches and ObjectUserInfo as the
 * user class.
 */
package com.ixvarex.meetup.fragment;

import android.content.Context;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.ixvarex.meetup.adapter.MatchesAdapter;

public class MessageFragment extends com.zentafen.message.fragment.MessageFragment {

    @Override
    protected GeneralRecyclerAdapter getMatchesAdapter(Context context) {
        return new MatchesAdapter(context);
    }

    @Override
    protected void loadData() {
        mPresenter.nearByStatusBar(false);
        super.loadData();
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }
}
