/*
 * Video room screen that plugs this app's RoomUserAdapter into the base room activity and extends
 * its call-permission step. After the base request runs, it checks camera, microphone and
 * storage-write access. With all three it opens the video call for the user passed as the flag;
 * otherwise it asks again under request code 10040. A private helper builds a non-cancellable
 * coin-shortage dialog much like the one in RemoteCallActivity.
 */
package com.ixvarex.meetup.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.adapter.RoomUserAdapter;
import com.ixvarex.meetup.view.GoldInadequateDialog;

@Route(path = "/app/RoomActivity")
public class RoomActivity extends com.zentafen.room.activity.RoomActivity {

    @Override
    protected GeneralRecyclerAdapter getRoomUserAdapter(Context context, String callRoomId, int callRoom) {
        // The room id and room number go to the adapter unchanged.
        return new RoomUserAdapter(context, callRoomId, callRoom);
    }

    /**
     * Runs the base request first. It then asks again with request code 10040 if camera,
     * microphone or external-storage write is still not granted; with all three it starts the call.
     */
    @Override
    public void requestCallPermission(Object flag) {
        super.requestCallPermission(flag);

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The check runs against the application-wide App.mContext, not this activity.
        boolean hasPermissions = UIHelper.isHasPermission(App.mContext, permissions);
        if (!hasPermissions) {
            super.requestPermission(10040);
        } else {
            // The flag must be a BaseUserInfo, or this cast throws ClassCastException.
            UIHelper.startVideoCallActivity((BaseUserInfo) flag);
        }
    }

    private void showBuyCoinsDialog(BaseUserInfo userInfo) {
        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                // Unlike the remote-call version, the click finishes the screen only for non-VIP
                // users, so VIP users stay in the room.
                if (!AppUserManager.Instance().isVipFlag()) {
                    finish();
                }
            }
        });
        dialog.setCancelable(false);

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(dialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }

}
