/*
 * Hosts the messaging SDK's conversation list above a row of shortcut buttons. initViews reads the
 * "isMsgOperateFlag" and "myLiked" extras to show the shortcut row and pick the favorites button's
 * text, icon and target. It then points the list fragment at a URI naming private, public-service,
 * app-public-service and system conversations, each shown ungrouped. initListener wires the
 * buttons and registers this activity as the list's behavior listener; onResume registers it again
 * and onDestroy clears it. Each resume also scans stored conversations and removes those whose
 * cached user name ends in a deletion marker.
 */
package com.zentafen.message.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息列表界面
 */
@Route(path = "/msg/MessageListActivity")
public class MessageListActivity extends BaseActivity implements RongIM.ConversationListBehaviorListener {

    private Button favoritesBt;
    private View operateView,videoCallView,missCallView;
    /**
     * Set from the "myLiked" extra in initViews; it picks both the favorites button's look and
     * which list screen it opens.
     */
    private boolean myLikedFlag;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_message_list);
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        boolean isMsgOperateFlag = intent.getBooleanExtra("isMsgOperateFlag",false);
        this.videoCallView = this.findViewById(R.id.activity_message_list_video_call_bt);
        this.operateView = this.findViewById(R.id.activity_message_list_operate_layout);
        this.missCallView = this.findViewById(R.id.activity_message_list_miss_call_bt);
        this.favoritesBt = super.findViewById(R.id.activity_message_list_favorites_bt);

        this.myLikedFlag = intent.getBooleanExtra("myLiked",false);
        int drawableId = myLikedFlag ? R.mipmap.icon_msg_liked :R.mipmap.icon_msg_collect;

        this.favoritesBt.setText(this.myLikedFlag?R.string.lab_my_liked:R.string.lab_favorites);
        this.favoritesBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableId, 0, 0);

        this.operateView.setVisibility(isMsgOperateFlag?View.VISIBLE:View.GONE);

        // Looked up by id after setContentView ran in onMyCreate; initConversationList casts it to
        // ConversationListFragment.
        Fragment fragment = super.getSupportFragmentManager().findFragmentById(R.id.conversationlist);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        this.initConversationList(fragment);
        headerTv.setText(R.string.tab_messages);
    }

    /**
     * 初始化用户列表
     * @param fragment
     */
    private void initConversationList(Fragment fragment){
        Uri uri = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话 非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公众服务号, 非聚合显示
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置公众号, 非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统类型会话，非聚合显示
                .build();

        ((ConversationListFragment) fragment).setUri(uri);
    }

    @Override
    protected void initListener() {
        this.videoCallView.setOnClickListener(new ClickListener());
        this.missCallView.setOnClickListener(new ClickListener());
        this.favoritesBt.setOnClickListener(new ClickListener());
        // The behavior listener is a single static setting on RongIM; clearing it in onDestroy
        // stops it from pointing at a destroyed activity.
        RongIM.setConversationListBehaviorListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_message_list_video_call_bt){
            // VideoCall的消息记录status：3
            ARouter.getInstance().build("/app/CallRecordActivity").withInt("status",3).navigation();
        }else if (v.getId() == R.id.activity_message_list_miss_call_bt){
            // Miss Call的消息记录status：4
            ARouter.getInstance().build("/app/CallRecordActivity").withInt("status",4).navigation();
        }else if (v.getId() == R.id.activity_message_list_favorites_bt){
            // The route follows the label chosen in initViews: the liked list when myLiked was
            // true, the collection list otherwise.
            String className = myLikedFlag ? "/app/MyLikedActivity" :"/app/MyCollectActivity";
            // 喜欢或收藏列表
            ARouter.getInstance().build(className).navigation();
        }
    }

    /**
     * 中间消息列表点击后触发
     * @param context （上下文）
     * @param view （点击的view）
     * @param uiConversation （会话）
     * @return
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        // 开发者传给聊天页面的对方的用户信息
        HashMap<String, String> extras = new HashMap<>();
        String targetName = uiConversation.getUIConversationTitle(); // 对方名字
        String targetId = uiConversation.getConversationTargetId(); // 对方Id
        Conversation.ConversationType conversationType = uiConversation.getConversationType();
        // The extras map goes in empty; the title and target id of the clicked row identify the
        // chat to open.
        UIHelper.startChatActivity(conversationType,targetName,targetId , extras);
        // Returning true tells the SDK the click is handled, so its default conversation screen is
        // not opened; the other callbacks return false and keep the SDK's default behavior.
        return true;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    protected void onResume() {

        // 移除已删除用户的会话
        this.checkDeleteUserRemoveConversationList();
        RongIM.setConversationListBehaviorListener(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        RongIM.setConversationListBehaviorListener(null);
        super.onDestroy();
    }

    /**
     * 检查已删除的用户并移除其会话
     */
    private void checkDeleteUserRemoveConversationList() {
        // The list arrives through a callback, so removals may finish after onResume has returned.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation conversation : conversations) {
                        String targetId = conversation.getTargetId();
                        // Uses the SDK's cached user info; a null result skips that conversation
                        // without checking its name.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        if (userInfo != null){
                            // Here this is the anonymous callback, whose private helpers below
                            // decide whether the name carries the deletion marker.
                            if (this.isCheckUserDelStatus(userInfo.getName())){
                                // 移除会话
                                Tools.removeConversation(targetId);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Errors are only logged, so no conversations are removed on that resume.
                UIHelper.log("onError:"+errorCode);
            }

            /**
             * 判断用户名是否带有删除标记（最后一个"-"之后为13位数字）
             * @param userName
             * @return
             */
            private boolean isCheckUserDelStatus(String userName){
                if (!StringUtils.isEmpty(userName) ){
                    // Example: "user-1700000000000" splits at the last hyphen into a 13-digit tail
                    // and is flagged; "user-123" or a name with no hyphen is not.
                    int pos = userName.lastIndexOf("-");
                    // 找到分隔符
                    if (pos != -1){
                        // A trailing hyphen yields an empty substring, which fails the 13-digit
                        // match.
                        return this.verifyNumberFormat(userName.substring(pos + 1));
                    }
                }
                return false;
            }

            /**
             * 验证是否为13位数字
             * @param value
             * @return
             */
            private boolean verifyNumberFormat(String value){
                // The anchors together with matches() require exactly 13 digits and nothing else,
                // so 12 or 14 digits fail.
                String regex = "^\\d{13}$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(value);
                return matcher.matches();
            }
        });
    }
}
