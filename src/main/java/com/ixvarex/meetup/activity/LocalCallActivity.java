/*
 * Supplies the local call screen with the gender dictionary id and shows this app's versions of
 * its say-hi and coin dialogs. Both dialogs receive the partner's info in their arguments, are not
 * cancelable, and finish the activity when their operate button is clicked.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.utils.StringUtils;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.view.GoldInadequateDialog;
import com.ixvarex.meetup.view.SayHiCommunicationDialog;

@Route(path = "/app/LocalCallActivity")
public class LocalCallActivity extends com.zentafen.interact.activity.LocalCallActivity {
    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        FragmentManager fm = super.getSupportFragmentManager();
        SayHiCommunicationDialog communicationDialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        // An empty or null title is left out of the arguments.
        if (!StringUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        communicationDialog.setArguments(bundle);
        communicationDialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog
                .OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        communicationDialog.setCancelable(false);
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(communicationDialog, "sayHiCommunicationDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Shown when coins are short; its operate button finishes the call screen as well.
     */
    @Override
    protected void showBuyCoinsDialog() {
        FragmentManager fm = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog
                .OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        dialog.setCancelable(false);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }


}
