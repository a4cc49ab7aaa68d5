/*
 * Video plugin that keeps the base behaviour for VIP users and sends every other user to
 * UIHelper.startPlayActivity with the conversation's target id.
 */
package com.zentafen.library.rong;

import androidx.fragment.app.Fragment;

import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.RongExtension;
import io.rong.sight.SightPlugin;

import java.util.HashMap;

public class AppSightPlugin extends SightPlugin {
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (!AppUserManager.Instance().isVipFlag()) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("targetId", extension.getTargetId());
            UIHelper.startPlayActivity("Message_video_upgrade_success", 0, paramsMap);
        } else {
            // Only VIP users reach the base SightPlugin click handling.
            super.onClick(currentFragment, extension);
        }
    }

}
