/*
 * Remote-call screen registered under an ARouter path that feeds the base class the gender
 * dictionary id and replaces its two blocking dialogs. Each dialog gets the called user's info in
 * its arguments bundle, cannot be dismissed by back or outside touch, and finishes the activity
 * when its operate button is clicked. Both are added through a fragment transaction rather than
 * shown directly.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.view.GoldInadequateDialog;
import com.ixvarex.meetup.view.SayHiCommunicationDialog;

@Route(path = "/app/RemoteCallActivity")
public class RemoteCallActivity extends com.zentafen.interact.activity.RemoteCallActivity {

    @Override
    protected int[] getGenderParams() {
        // The base class receives a one-element array holding only the gender dictionary type id.
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    public void showBuyCoinsDialog() {
        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        // objUserInfo comes from the base activity and goes to the dialog under the "userInfo"
        // key.
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Because the dialog cannot be cancelled, the operate button, which finishes the screen,
        // is the only way out.
        dialog.setCancelable(false);

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(dialog, "goldInadequateDialog");
        // Committing with state loss lets the dialog be added even after the activity has saved
        // its state; the cost is that it may be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
        SayHiCommunicationDialog dialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        // The title is passed under "title", next to the same "userInfo" entry the coin dialog
        // uses.
        bundle.putString("title", title);
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        dialog.setCancelable(false);

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(dialog, "sayHiCommunicationDialog");
        transaction.commitAllowingStateLoss();
    }

}
