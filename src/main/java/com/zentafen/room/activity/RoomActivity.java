/*
 * Shows the users of one room in a paged, refreshable list, and checks whether the current user
 * may enter that room before any tap takes effect. The room comes in as the parcelable "roomInfo"
 * extra. Setup hands an adapter built by a subclass to the refresh view and loads the first page.
 * Page requests go through RoomPresenter, and the response comes back in findDataCallBack.
 * isSatisfy is the one eligibility rule: whenever it fails, a non-cancelable RoomJoinDialog is
 * added instead of opening a profile or placing a call.
 */
package com.zentafen.room.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.R;
import com.zentafen.room.adapter.RoomUserAdapter;
import com.zentafen.room.entity.RoomInfo;
import com.zentafen.room.entity.RoomUserInfo;
import com.zentafen.room.presenter.RoomPresenter;
import com.zentafen.room.view.RoomJoinDialog;

import java.lang.reflect.Type;
import java.util.Locale;

public abstract class RoomActivity extends BaseCallPermissionMvpActivity<IBaseView, RoomPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener, RoomUserAdapter.OnClickItemListener {

    /**
     * Room read from the launch intent in initViews; later methods dereference it without a null
     * check.
     */
    private RoomInfo roomInfo;
    private GeneralRefreshView refreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_room);
        return true;
    }

    private GeneralRecyclerAdapter getRoomUserAdapter() {
        return getRoomUserAdapter(this, roomInfo.getName(), roomInfo.getCoins());
    }

    /**
     * Subclass hook, called once from initViews with the room's name and coin price.
     */
    protected abstract GeneralRecyclerAdapter getRoomUserAdapter(Context context, String roomName, int roomPrice);

    @Override
    protected void initViews() {
        refreshView = super.findViewById(R.id.general_refresh_content_view);
        // The room must be read before the adapter is built, because getRoomUserAdapter() reads
        // its name and price; a launch without the "roomInfo" extra leaves it null and fails
        // there.
        roomInfo = super.getIntent().getParcelableExtra("roomInfo");
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        refreshView.setBaseAdapter(getRoomUserAdapter());
        contentTv.setText(roomInfo.getName());
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        // Eligibility is checked before the first load, but the load runs either way, so the list
        // fills behind the join dialog.
        checkJoinQualifications();
        refreshView.loadData();
    }

    /**
     * 是否有加入房间的资格
     *
     * @return true ：有资格加入/false : 无资格加入
     */
    private boolean isSatisfy() {
        //User coins and call time
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // An unknown balance counts as zero, so a non-VIP user with no cached coin data passes
        // only when the room price is zero or less.
        int userCoins = 0;
        if (userCoinsMinutes != null) {
            userCoins = userCoinsMinutes.getCoins();
        }

        boolean isVip = AppUserManager.Instance().isVipFlag();
        // VIP status bypasses the price entirely; otherwise the balance must reach the price, e.g.
        // 50 coins against an 80-coin room fails, while 80 against 80 passes.
        return isVip || userCoins >= roomInfo.getCoins();
    }

    /**
     * 检查用户是否有资格加入房间
     */
    private void checkJoinQualifications() {
        // Also called from item and call clicks, so each failed check adds a new dialog under the
        // same tag.
        if (!isSatisfy()) {
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            RoomJoinDialog dialog = new RoomJoinDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("roomInfo", roomInfo);
            dialog.setArguments(bundle);
            dialog.setOnClickListener(new RoomJoinDialog.OnClickListener() {
                @Override
                public void onOperateClick(int operateTag) {
                    // Tags 0 and 1 both close this screen, with 1 first opening coin purchase; tag
                    // 2 starts the play screen and leaves this screen open, so the next click
                    // rechecks eligibility.
                    if (operateTag == 0) {
                        RoomActivity.this.finish();
                    } else if (operateTag == 1) {
                        UIHelper.startBuyCoinsActivity();
                        RoomActivity.this.finish();
                    } else if (operateTag == 2) {
                        UIHelper.startPlayActivity("Room_join_upgrade_success", 6);
                    }
                }
            });
            ft.add(dialog, "roomJoinDialog");
            // Not cancelable, so back or an outside touch cannot dismiss it; only the dialog's own
            // buttons resolve it.
            dialog.setCancelable(false);
            // Allowing state loss stops the commit from throwing when it runs after the activity
            // state is saved; the dialog may then be missing after a restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object extend) {
        // Completion is reported before the success check, so the refresh indicator also stops on
        // failed or non-200 responses, which leave the list unchanged.
        refreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic PageDates<RoomUserInfo> type that
            // Gson needs to build typed elements.
            Type type = new TypeToken<PageDates<RoomUserInfo>>() {
            }.getType();
            Gson gson = new Gson();
            PageDates<RoomUserInfo> users = gson.fromJson(result.getData(), type);
            refreshView.setRecyclerData(users, true);
        }
    }

    @Override
    public void onRefresh(int pageNum, int pageSize) {
        // Refresh and load-more both send the page position chosen by the refresh view together
        // with this room's id.
        mPresenter.getVideoRoomUsers(pageNum, pageSize,roomInfo.getId());

    }

    @Override
    public void onLoadMore(int pageNum, int pageSize) {
        mPresenter.getVideoRoomUsers(pageNum, pageSize,roomInfo.getId());
    }

    @Override
    public void onItemClick(RoomUserInfo roomUserInfo) {
        // Ineligible users get the join dialog instead of the profile.
        if(!isSatisfy()){
            checkJoinQualifications();
        }else{
            // A user whose state makes Tools.isNotFindUserDetail return true is not opened, and
            // nothing is shown.
            if (Tools.isNotFindUserDetail(roomUserInfo.getState())) {
                return;
            }
            Uri.Builder builder = Uri.parse("stis://" + super.getApplicationInfo().processName).buildUpon();
            Uri uri = builder.appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("nickName", roomUserInfo.getNickName())
                    .appendQueryParameter("userId", roomUserInfo.getUserId()).build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void onCallClick(RoomUserInfo calledInfo) {
        if(!isSatisfy()){
            checkJoinQualifications();
        }else{
            // Eligible users hand the callee to the base class's permission flow.
            requestCallPermission(calledInfo);
        }
    }


    public void onEventMainThread(@NonNull MainTabType... mainTabTypes) {
        boolean isMatch = false;
        for (MainTabType event : mainTabTypes) {
            // Only MainTabType.All triggers a scroll and refresh; other values are ignored, and an
            // empty array does nothing.
            if (event == MainTabType.All) {
                isMatch = true;
                break;
            }
        }
        if (isMatch) {
            refreshView.scrollToPositionRefresh();
        }
    }

}
