/*
 * Adds two things to each row of the IM kit's conversation list after the base adapter binds it.
 * The first is a badge image whose content comes from the target user's cached profile JSON. The
 * second removes any conversation whose title ends in a dash plus exactly 13 digits. bindView does
 * the title check last, using isCheckUserDelStatus and verifyNumberFormat.
 */
package com.zentafen.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.SimpleUserInfo;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.UserInfo;

import java.util.regex.Pattern;

public class AppConversationListAdapter extends ConversationListAdapter {


    public AppConversationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        super.bindView(v, position, data);
        final ImageView vipView = v.findViewById(R.id.rc_vip);
        //获取目标id(会话id)
        final String id = data.getConversationTargetId();
        final String title = data.getUIConversationTitle();
        if (vipView != null) {
            // Hidden first because row views are recycled; without this a row could keep the
            // previous conversation's badge when no profile data applies.
            vipView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(id)) {
                final UserInfo info = RongUserInfoManager.getInstance().getUserInfo(id);
                if (info != null && !StringUtils.isEmpty(info.getExtra())) {
                    try {
                        //框的标记
                        String frameTag = (String) ((View)vipView.getParent()).getTag();
                        SimpleUserInfo simpleUserInfo = new Gson().fromJson(info.getExtra(), SimpleUserInfo.class);
                        // The parent view's tag picks the mode: "frameIcon" loads the avatar frame
                        // URL into the view, "vipIcon" only toggles visibility from the VIP flag,
                        // and any other tag leaves the view hidden.
                        if ("frameIcon".equals(frameTag)) {
                            vipView.setVisibility(StringUtils.isEmpty(simpleUserInfo.getAvatarFrameUrl()) ? View.GONE : View.VISIBLE);
                            final RequestOptions options = new RequestOptions()
                                    .placeholder(android.R.color.transparent)
                                    .fitCenter();
                            Glide.with(App.mContext)
                                    .load(simpleUserInfo.getAvatarFrameUrl())
                                    .apply(options)
                                    .into(vipView);
                        } else if ("vipIcon".equals(frameTag)){
                            vipView.setVisibility((simpleUserInfo != null && simpleUserInfo.isVipFlag()) ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception e) {
                        // A parse failure or a missing field is only logged; the row still binds
                        // and the badge keeps whatever visibility was last set.
                        UIHelper.log("缓存用户信息解析失败了." + e.getMessage());
                    }
                }
            }
        }
        // Example: a title of "abc-1234567890123" has exactly 13 digits after its last dash, so
        // the conversation with this row's target id is removed.
        if (!StringUtils.isEmpty(title)) {
            boolean isDeleteStatus = isCheckUserDelStatus(title);
            if (isDeleteStatus) {
                //要删除当前的会话
                Tools.removeConversation(id);
            }
        }
    }


    /**
     * Checks the text after the last dash; an empty input or one with no dash returns false, and a
     * trailing dash leaves an empty suffix that fails the digit check.
     */
    private boolean isCheckUserDelStatus(String targetId) {
        if (!StringUtils.isEmpty(targetId)) {
            int index = targetId.lastIndexOf("-");
            if (index != -1) {
                return verifyNumberFormat(targetId.substring(index + 1));
            }
        }
        return false;
    }

    private boolean verifyNumberFormat(String value) {
        // Anchored at both ends, so 12 or 14 digits, or any non-digit character, fail.
        final Pattern pattern = Pattern.compile("^\\d{13}$");  //表示恰好13位数字
        final java.util.regex.Matcher match = pattern.matcher(value);
        return match.matches();
    }

}
