/*
 * Adapts the shared incoming-call screen for this app by passing the gender dictionary ID as the
 * gender parameter and by supplying its own say-hi and coin-shortage dialogs. Both dialogs receive
 * objUserInfo under "userInfo" and cannot be dismissed by back or an outside touch. Clicking their
 * action finishes this activity, so the screen closes once the user acts.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.view.GoldInadequateDialog;
import com.ixvarex.meetup.view.SayHiCommunicationDialog;

public class PushCallActivity extends com.zentafen.interact.activity.PushCallActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void showAlertSayHiDialog() {
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SayHiCommunicationDialog sayHiCommunicationDialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        sayHiCommunicationDialog.setArguments(bundle);
        sayHiCommunicationDialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                //点击之后退出页面
                PushCallActivity.this.finish();
            }
        });
        // Non-cancelable, so the only way out of this state is the dialog's action, which finishes
        // the activity.
        sayHiCommunicationDialog.setCancelable(false);
        transaction.add(sayHiCommunicationDialog, "sayHiCommunicationDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showBuyCoinsDialog() {
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        GoldInadequateDialog goldInadequateDialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        goldInadequateDialog.setArguments(bundle);
        goldInadequateDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                //点击之后退出页面
                PushCallActivity.this.finish();
            }
        });
        goldInadequateDialog.setCancelable(false);
        transaction.add(goldInadequateDialog, "goldInadequateDialog");
        // commitAllowingStateLoss lets the dialog be shown even after the activity state was
        // saved, though it may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
