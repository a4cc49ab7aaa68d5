/*
 * Registers a concrete online-user screen under an ARouter path and supplies the app's own
 * adapter, which the base activity installs in its refresh list.
 */
package com.ixvarex.meetup.activity;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.ixvarex.meetup.adapter.OnlineUserAdapter;

@Route(path = "/app/OnlineUserActivity")
public class OnlineUserActivity extends com.zentafen.main.activity.OnlineUserActivity {

    @Override
    protected GeneralRecyclerAdapter getOnlineUserAdapter(Context context) {
        // The base class calls this from initViews before the first load, so every row is drawn by
        // this adapter.
        return new OnlineUserAdapter(context);
    }
}
