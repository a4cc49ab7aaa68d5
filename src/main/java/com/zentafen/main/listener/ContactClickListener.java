/*
 * Handles a tap on one contact entry of a profile. If the current user has the VIP flag, or the
 * profile is their own, it shows the stored contact value in a dialog with a button that copies it
 * to the clipboard. Otherwise it opens an upgrade screen. The constructor looks up the entry once
 * from the sparse array, using the contact type's id, and keeps that reference for every later
 * tap.
 */
package com.zentafen.main.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.application.App;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

public class ContactClickListener extends NoDoubleClickListener {

    /**
     * Entry for this contact type, or null when the array holds nothing under its id. A null entry
     * leads to the no-account toast instead of the dialog.
     */
    private ProfileContactInfo profileContactInfo;
    private String nickName;
    /**
     * True when the profile is the current user's own, which skips the VIP check in
     * onNoDoubleClick.
     */
    private boolean isMe;
    private FragmentActivity fragmentActivity;
    private ContactDataID contactDataID;

    /**
     * Variant for other users' profiles: isMe is passed as false, so viewing the value depends on
     * the VIP flag alone.
     */
    public ContactClickListener(SparseArray<ProfileContactInfo> contactInfoSparseArray, ContactDataID contactDataID, String nickName, FragmentActivity context) {
        this(contactInfoSparseArray,contactDataID,nickName,false,context);
    }

    public ContactClickListener(SparseArray<ProfileContactInfo> contactInfoSparseArray, ContactDataID contactDataID, String nickName, boolean isMe, FragmentActivity context) {
        this.profileContactInfo = contactInfoSparseArray.get(contactDataID.getId());
        this.fragmentActivity = context;
        this.contactDataID = contactDataID;
        this.nickName = nickName;
        this.isMe = isMe;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Either the VIP flag or viewing one's own profile unlocks the value; anyone else is sent
        // to the upgrade screen in the else branch.
        if((AppUserManager.Instance().isVipFlag()) || isMe){

            // An entry that exists but holds an empty value is treated the same as a missing one.
            if(profileContactInfo != null && !StringUtils.isEmpty(profileContactInfo.getValue())){

                String accountTitle = contactDataID.getTitle();

                final String contactValue = profileContactInfo.getValue();

                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);

                // The message template is filled with three arguments in this order: nickname,
                // contact type title, value.
                builder.setMessage(UIHelper.getString(R.string.lab_contact_account_follows,new Object[]{nickName,accountTitle,contactValue}));
                builder.setPositiveButton(R.string.lab_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboardManager = (ClipboardManager)App.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The value is copied as plain text. contactValue is final so that the
                        // click callback can capture it.
                        ClipData clipData = ClipData.newPlainText("Label",contactValue);
                        UIHelper.showToast(R.string.lab_copied_success);
                        clipboardManager.setPrimaryClip(clipData);
                    }
                });
                // A null listener means Cancel only dismisses the dialog.
                builder.setNegativeButton(R.string.lab_cancel,null);
                builder.show();

            }else{
                // The toast names the contact type by its title, so the user sees which account is
                // missing.
                UIHelper.showToast(UIHelper.getString(R.string.lab_no_account_is_link, new Object[]{contactDataID.getTitle()}));
            }


        }else{

            UIHelper.startPlayActivity("Search_contact_upgrade_success", 8);
        }
    }
}
