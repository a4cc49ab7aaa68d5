/*
 * Lists the available video rooms in a refreshable list, shows the user's coin balance in the
 * header, and opens a room when one is tapped. Pages are requested through RoomPresenter, and only
 * responses tagged "getVideoRooms" are applied. The fragment is registered with the event bus from
 * onActivityCreated until onDestroy. During that time, tab events scroll and refresh the list, and
 * coin events update the balance.
 */
package com.zentafen.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.R;
import com.zentafen.room.adapter.RoomAdapter;
import com.zentafen.room.entity.RoomInfo;
import com.zentafen.room.presenter.RoomPresenter;

import java.lang.reflect.Type;
import java.util.List;

public class RoomFragment extends BaseMvpFragment<IBaseView, RoomPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener, RoomAdapter.OnClickItemListener {

    private GeneralRefreshView refreshView;
    private TextView coinsTv;
    private RoomAdapter roomAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated, so the fragment stops receiving events
        // before it is destroyed.
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // Passing this as the listener routes room taps to onClick below.
        roomAdapter = new RoomAdapter(mActivity, this);
        refreshView = view.findViewById(R.id.general_refresh_content_view);
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        coinsTv = view.findViewById(R.id.header_layout_coins_view);
        refreshView.setBaseAdapter(roomAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        contentTv.setText(R.string.tab_room);
        initListener();
    }

    @Override
    protected void loadData() {
        refreshView.loadData();
    }

    @Override
    protected void initListener() {
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    public void onResume() {
        // Re-reads the cached balance on every resume; if nothing is cached, the previous text
        // stays.
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        if (coinsMinutes != null) {
            coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
        }
        super.onResume();
    }

    @Override
    protected void onDelayClick(View view) {
        int vId = view.getId();
        // Only the coins header opens coin purchase; clicks on other ids do nothing.
        if (vId == R.id.header_layout_coins_view) {
            UIHelper.startBuyCoinsActivity();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object extend) {
        // The callback serves every presenter request, so the tag picks out the room list; results
        // with any other tag are dropped without ending the refresh indicator.
        final String tag = result.getTag();
        if ("getVideoRooms".equals(tag)) {
            // Called before the success check, so the indicator stops on failed or non-200
            // responses as well.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<RoomInfo>>() {
                }.getType();
                Gson gson = new Gson();
                List<RoomInfo> videoRooms = gson.fromJson(result.getData(), type);
                // The response is a bare list, so it is wrapped in PageDates to fit
                // setRecyclerData.
                PageDates<RoomInfo> pageDates = new PageDates<>(videoRooms);
                refreshView.setRecyclerData(pageDates, true);

            }
        }
    }

    @Override
    public RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    public void onEventMainThread(@NonNull MainTabType... mainTabTypes) {
        boolean isMatch = false;
        for (MainTabType event : mainTabTypes) {
            // Reacts to both the All tab and the Room tab; an empty array does nothing.
            if (event == MainTabType.All || event == MainTabType.Room) {
                isMatch = true;
                break;
            }
        }
        if (isMatch) {
            refreshView.scrollToPositionRefresh();
        }
    }

    public void onEventMainThread(@NonNull UserCoinsMinutes event) {
        int userCoins = event.getCoins();
        // A balance pushed by event overwrites the header right away, keeping it current between
        // resumes.
        coinsTv.setText(String.valueOf(userCoins));
    }

    @Override
    public void onRefresh(int pageNum, int pageSize) {
        // Refresh and load-more send the same request with the page position chosen by the refresh
        // view.
        mPresenter.getVideoRooms(pageNum,pageSize);
    }

    @Override
    public void onLoadMore(int pageNum, int pageSize) {
        mPresenter.getVideoRooms(pageNum,pageSize);
    }

    @Override
    public void onClick(RoomInfo roomInfo) {
        Bundle bundle = new Bundle();
        // The "roomInfo" key matches the extra RoomActivity reads in initViews, so both sides must
        // change together.
        bundle.putParcelable("roomInfo", roomInfo);
        // The target is found by ARouter path lookup rather than a class reference.
        ARouter.getInstance().build("/app/RoomActivity")
                .with(bundle)
                .navigation();
    }
}
