/*
 * Runs a messages screen with a header strip above a two-page pager. loadData asks the presenter
 * for new matches and a like count. Each reply comes back through findDataCallBack, keyed by a tag
 * string, and fills the horizontal matches list, the like counter or the online-members banner, or
 * opens a chat screen for a nearby user. Matches that already have a private IM conversation are
 * filtered out asynchronously and reported back as read. Event-bus handlers update the chats
 * badge, switch pages and drop a match when its conversation is removed. Subclasses supply the
 * matches adapter and the class used to parse a nearby user.
 */
package com.zentafen.message.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyChildTabInfo;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.zentafen.library.entity.OnlineUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.transformer.FlipHorizontalTransformer;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.message.R;
import com.zentafen.message.adapter.MessageBannerAdapter;
import com.zentafen.message.entity.LikeCountInfo;
import com.zentafen.message.entity.MatchInfo;
import com.zentafen.message.entity.MessageTabType;
import com.zentafen.message.presenter.MessagePresenter;
import com.youth.banner.Banner;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A concrete subclass must supply getMatchesAdapter, which initViews calls before any data
 * arrives, and getObjectUserClass, which the findNearUser reply is parsed into.
 */
public abstract class MessageFragment extends BasePermissionMvpFragment<IBaseView, MessagePresenter>
        implements IBaseView, TabLayout.OnTabSelectedListener {

    private TabLayout tabView;
    private ViewPager viewPager;
    /**
     * Protected, so subclasses can read or change the online-members entry and the like-count
     * entry, which are also the two views onDelayClick tells apart by ID.
     */
    protected View onlineMemberView;
    protected View likeCountView;
    private RecyclerView recyclerView;
    private BasePagerAdapter pagerAdapter;
    /**
     * Written by two paths: the newMatchesLists reply first shows the raw list, then matchFilter's
     * asynchronous callback may replace it with the filtered copy.
     */
    private GeneralRecyclerAdapter baseAdapter;
    private TextView likeCountTv;
    //Banner控件
    private Banner<OnlineBannerInfo, MessageBannerAdapter> onlineBanner;

    /**
     * Target IDs that already had deleteUserMatch sent, so repeated removal events for the same
     * conversation send it only once; loadData empties it.
     */
    private List<String> removeChatUsers=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration happens before the base class runs and lasts until onDestroy, so the
        // onEventMainThread handlers stay subscribed across view re-creation.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        onlineMemberView = rootView.findViewById(R.id.fragment_message_online_member_view);
        onlineBanner = rootView.findViewById(R.id.fragment_message_online_banner_view);
        likeCountView = rootView.findViewById(R.id.fragment_message_like_count_view);
        recyclerView = rootView.findViewById(R.id.fragment_message_new_matches_rv);
        likeCountTv = rootView.findViewById(R.id.fragment_message_like_count_tv);
        // Local only; the header title is set once below and never touched again.
        TextView messageCountTv = rootView.findViewById(R.id.header_layout_content_tv);
        viewPager = rootView.findViewById(R.id.fragment_message_pager_view);
        tabView = rootView.findViewById(R.id.fragment_message_tab_view);
        // The adapter is attached before any request can return, because findDataCallBack and
        // matchFilter write into baseAdapter directly.
        baseAdapter=getMatchesAdapter(mActivity);
        recyclerView.setAdapter(baseAdapter);
        initOnlineBanner(onlineBanner);
        messageCountTv.setText(R.string.tab_messages);
        initRecyclerView();
        // initMessageTag and initListener must follow the findViewById calls above, since both
        // read tabView, viewPager or onlineBanner.
        initMessageTag();
        initListener();
    }

    private void initMessageTag() {
        List<Fragment> views=getViews();
        pagerAdapter =new BasePagerAdapter(super.getChildFragmentManager(),views);
        //ViewPager的缓存数目
        viewPager.setOffscreenPageLimit(views.size());
        // setupWithViewPager runs before setAdapter so the TabLayout, already listening on the
        // pager, builds its tabs when the adapter arrives; setTabLayout then relies on tabs 0 and
        // 1 existing.
        tabView.setupWithViewPager(viewPager);
        //viewPager重新加载适配器
        viewPager.setAdapter(pagerAdapter);
        setTabLayout();
    }

    /**
     * Page order fixes the tab positions: 0 is the chats list and 1 is the routed video call
     * fragment. setTabLayout's titles and onTabReselected's position check both depend on this
     * order.
     */
    private List<Fragment> getViews() {
        List<Fragment> views=new ArrayList<>();
        views.add(new ChatsFragment());//消息列表
        // The page is looked up by route path, so this module needs no compile-time reference to
        // the concrete class.
        views.add((Fragment) ARouter.getInstance().build("/app/VideoCallFragment").navigation());//视频通话
        return views;
    }
    /**
     * 设置TabLayoutTitle
     */
    private void setTabLayout() {
        //绑定后动态向TabLayout中填充标题
        int[] titles ={R.string.lab_chats,R.string.lab_video_call};
        // Iterates over titles, so the titles array must have no more entries than the pager has
        // pages, or getTabAt would return null.
        for (int index=0;index<titles.length;index++) {
            TabLayout.Tab tab = tabView.getTabAt(index);
            ViewGroup tabItem = (ViewGroup) tab.view;
            tabItem.setBackgroundResource(R.drawable.android_ripple_style);
            tab.setText(titles[index]);

            // Each badge is attached to the tab view's second child rather than to the whole tab.
            BadgeView badgeView=new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
            badgeView.setTargetView(tabItem.getChildAt(1));
            badgeView.setShowNum(true);

            // Badges are tagged with their tab type so the MainNotifyInfo handler can later find
            // the chats badge with findViewWithTag. Only the chats badge gets a starting value,
            // read from cache with "0" as the default.
            if(index == 0){
                //消息未读数量
                String messageUnReadCount = Tools.getDataParam(Tools.getCacheKey("messageUnReadCount"),"0");
                badgeView.setTag(MessageTabType.Chats);
                badgeView.setTextValue(messageUnReadCount);
            } else {
                badgeView.setTag(MessageTabType.VideoCall);
            }
        }
    }

    private void initOnlineBanner(Banner<OnlineBannerInfo, MessageBannerAdapter> bannerView) {
        // Starts with no data; the nearByStatusBar reply later supplies the pages through
        // setDatas. With swiping disabled, pages change only through auto-play, which onStart and
        // onStop switch on and off.
        bannerView.setAdapter(new MessageBannerAdapter(null))
                .setUserInputEnabled(false)
                .setPageTransformer(new FlipHorizontalTransformer());
    }

    private void initRecyclerView(){
        LinearLayoutManager manager=new LinearLayoutManager(App.mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
        onlineBanner.addBannerLifecycleObserver(this);
        likeCountView.setOnClickListener(new NormalBaseFragment.ClickListener());
        onlineMemberView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }
    @Override
    protected void onDelayClick(View v) {
        // Online entry. Non-VIP users go to the upgrade screen. A VIP whose nowCount has reached
        // maxCount, for example 3 of 3, gets the try-again dialog. Otherwise the location flow
        // starts, which ends in a findNearUser request.
        if(v.getId()==R.id.fragment_message_online_member_view){//在线
            FlashRuleInfo flashInfo= Tools.findCacheFlashRuleInfo(AppUserManager.Instance().getBaseUserInfo().getUserId());
            if(AppUserManager.Instance().isVipFlag()){//是VIP
                if(flashInfo.getNowCount()>=flashInfo.getMaxCount()){
                    showGeneralMsgDialog(UIHelper.getString(R.string.lab_try_again_tomorrow));
                }else{
                    requestLocationData();
                }
            }else{//不是VIP跳转页面
                UIHelper.startPlayActivity("QuickChat_float_upgrade_success",0);
            }
        }else if(v.getId()==R.id.fragment_message_like_count_view){//点赞
            // Like-count entry: VIP users post a NotifyMainTabInfo on the bus, and others go to
            // the upgrade screen with their own source string and index.
            if(AppUserManager.Instance().isVipFlag()){//是VIP
                NotifyMainTabInfo notifyInfo=new NotifyMainTabInfo(0,2);
                EventBusManager.Instance().post(notifyInfo);
            }else{
                UIHelper.startPlayActivity("Contacts_likedMe_upgrade_success",4);
            }
        }
    }

    @Override
    protected void loadData() {
        // The two requests are independent and their replies may arrive in either order; each is
        // handled by its tag in findDataCallBack. Clearing removeChatUsers lets later removal
        // events send deleteUserMatch again.
        mPresenter.newMatchesLists();
        mPresenter.findPraiseInfo();
        removeChatUsers.clear();
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // Dispatches on the reply's tag. A reply acts only when it succeeded with code 200, and
        // any tag not listed here is ignored.
        if ("newMatchesLists".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()==200){
                    Type  type=new TypeToken<List<MatchInfo>>(){}.getType();
                    // A null parse result is replaced by an empty list, so matchFilter always
                    // receives a list.
                    List<MatchInfo> recyclerLists=new Gson().fromJson(result.getData(),type);
                    if(recyclerLists==null){
                        recyclerLists=new ArrayList<>();
                    }
                    if(recyclerLists!=null&&recyclerLists.size()>0){//有数据
                        // The unfiltered list is shown at once; matchFilter may then swap in the
                        // filtered copy when the conversation list arrives.
                        baseAdapter.onRefresh(recyclerLists,true);
                    }else{
                        baseAdapter.clear();
                    }
                    matchFilter(recyclerLists);
                }
            }
        }else if("readNewMatch".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()==200){
                    UIHelper.log(params.toString());
                }
            }
        }else if("findPraiseInfo".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()==200){
                    LikeCountInfo countInfo=new Gson().fromJson(result.getData(),LikeCountInfo.class);
                    // Caps the display: a count of 120 shows "99+", while 42 shows "42".
                    likeCountTv.setText(countInfo.getCount()>99?"99+":String.valueOf(countInfo.getCount()));
                }
            }
        }else if ("deleteUserMatch".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()== 200){
                    UIHelper.log("删除指定用户Match.");
                }
            }
        }else if ("nearByStatusBar".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()==200){
                    OnlineUserInfo userInfo=new Gson().fromJson(result.getData(),OnlineUserInfo.class);
                    List<OnlineBannerInfo> onlineList=findOnlineBannerInfos(userInfo.getOnlineUsers());
                    // The strip shows only when the server's count is positive and at least one
                    // banner page was built. The banner data is still replaced when the strip is
                    // hidden.
                    boolean isVisible=userInfo.getOnlineNum()>0&&onlineList.size()>0;//集合不为空，数量大于0
                    onlineMemberView.setVisibility(isVisible?View.VISIBLE:View.GONE);
                    onlineBanner.setDatas(onlineList);
                }
            }
        }else if("findNearUser".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode()==200){
                    // Parsed into the subclass-supplied class; a null result or an empty userId
                    // counts as no online member and only shows a toast.
                    ObjectUserInfo objectUserInfo=new Gson().fromJson(result.getData(),getObjectUserClass());
                    if(objectUserInfo==null||StringUtils.isEmpty(objectUserInfo.getUserId())){
                        UIHelper.showToast(R.string.lab_no_online_members);
                    }else{
                        // Builds a custom-scheme link from the app's process name, a FlashChat
                        // path, a lower-cased params segment and the whole user serialized as the
                        // objectUserJson query parameter, then opens it with ACTION_VIEW.
                        Uri uri=Uri.parse("stis://"+App.mContext.getApplicationInfo().processName).buildUpon()
                                .appendPath("FlashChat")
                                .appendPath(("params").toLowerCase(Locale.US))
                                .appendQueryParameter("objectUserJson",new Gson().toJson(objectUserInfo)).build();
                        startActivity(new Intent(Intent.ACTION_VIEW,uri));
                    }
                }
            }
        }
    }

    private void showGeneralMsgDialog(String messageTips) {
        GeneralMsgDialog generalMsgDialog=new GeneralMsgDialog();
        Bundle argument=new Bundle();
        argument.putString("descMsg",messageTips);
        generalMsgDialog.setArguments(argument);
        // Shown through the child fragment manager; commitAllowingStateLoss avoids an exception if
        // this runs after the fragment's state was saved.
        FragmentTransaction transaction=super.getChildFragmentManager().beginTransaction();
        transaction.add(generalMsgDialog,"generalMsgDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Splits users into banner pages of two. For example, 5 users give ceil(5/2f) = 3 pages
     * holding users 0–1, 2–3 and 4. A null or empty input gives an empty list, which hides the
     * strip.
     */
    private List<OnlineBannerInfo> findOnlineBannerInfos(List<BasicInfo> onlineUsers) {
        List<OnlineBannerInfo> bannerList = new ArrayList<>();
        if (onlineUsers != null && onlineUsers.size() > 0) {
            //需要的页数
            int requirePageNum = (int) Math.ceil(onlineUsers.size() / 2f);//每页显示两条记录
            for (int index = 0; index < requirePageNum; index++) {
                List<BasicInfo> pageList=new ArrayList();
                OnlineBannerInfo bannerInfo=new OnlineBannerInfo(pageList);
                bannerList.add(bannerInfo);
                for(int position=0;position<2;position++){//每页显示2条数据
                    int offset=index*2;
                    // Guards the last page when the count is odd, so it holds only one user.
                    if(offset+position<onlineUsers.size()){//如果没有到末尾
                        pageList.add(onlineUsers.get(offset+position));
                    }
                }
            }
        }
        return bannerList;
    }

    private void matchFilter(List<MatchInfo> recyclerLists) {
        // Works on a copy so that removals leave recyclerLists, already handed to the adapter,
        // unchanged.
        List<MatchInfo> copyList=new ArrayList<>(recyclerLists);
        // Asynchronous, and limited to private conversations by the type argument at the end of
        // the call. On error, only a log line is written and the unfiltered list stays shown.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationLists) {
                // A null or empty conversation list skips all filtering: the raw matches remain
                // and nothing is marked read.
                if(null!=conversationLists&&conversationLists.size()>0){
                    List<String> deleteIds=new ArrayList<>();
                    for (Conversation conversation : conversationLists) {
                        String targetId=conversation.getTargetId();
                        //用户名以"-"加13位时间戳结尾表示账号已注销，删除该会话
                        UserInfo info=RongUserInfoManager.getInstance().getUserInfo(targetId);
                        // A conversation whose partner name ends in a deleted-account marker is
                        // removed and skipped, so it never cancels out a match.
                        if(info!=null&&isCheckUserDelStatus(info.getName())){
                            Tools.removeConversation(targetId);
                            continue;
                        }
                        // Each conversation removes at most one match with the same user ID. The
                        // break right after remove is required, because continuing a for-each over
                        // copyList after changing it would throw ConcurrentModificationException.
                        for (MatchInfo match:copyList){
                            if (conversation.getTargetId().equals(match.getUserInfo().getUserId())) {
                                copyList.remove(match);
                                deleteIds.add(match.getId());
                                break;
                            }
                        }
                    }
                    if(copyList.size()>0){
                        baseAdapter.onRefresh(copyList,true);
                    }else{
                        baseAdapter.clear();
                    }
                    // The IDs of the removed matches go to readNewMatch as a JSON array string,
                    // for example ["a","b"]; nothing is sent when no match was removed.
                    if(deleteIds.size()>0){
                        //matchId
                        String matchIdsJson=new Gson().toJson(deleteIds);
                        mPresenter.readNewMatch(matchIdsJson);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                UIHelper.log("onError:"+e);
            }

            // Checks the text after the last "-". A name like "x-1234567890123" returns true,
            // while "x-12", "x" or an empty name return false.
            private boolean isCheckUserDelStatus(String name) {
                if(!StringUtils.isEmpty(name)){
                    int index=name.lastIndexOf("-");
                    if(index!=-1){
                        String timestamp=name.substring(index+1);
                        return verifyNumberFormat(timestamp);
                    }
                }
                return false;
            }

            private boolean verifyNumberFormat(String str) {
                // The pattern is anchored, so it matches exactly 13 digits and nothing else.
                Pattern pattern = Pattern.compile("^\\d{13}$");
                Matcher matcher = pattern.matcher(str);
                return matcher.matches();
            }
        }, Conversation.ConversationType.PRIVATE);
    }
    //删除单聊会话时，删除与该用户的匹配
    public void onEventMainThread(@NonNull Event.ConversationRemoveEvent event){
        // Only private conversations count. The target ID is recorded before the request is sent,
        // so a repeat event for the same user is ignored until loadData clears the list.
        if(event.getType()== Conversation.ConversationType.PRIVATE){
            if(!removeChatUsers.contains(event.getTargetId())){
                removeChatUsers.add(event.getTargetId());
                mPresenter.deleteUserMatch(event.getTargetId(),false);//删除指定用户与自己的匹配
            }
        }
    }

    @Override
    public void requestLocationData(Object... params) {
        // Three outcomes: location services off opens the settings prompt, missing permission
        // requests it with code 10031, and otherwise the last known location is used.
        if(UIHelper.isLocationEnabled(App.mContext)){
            String []requestPermissions=new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
            if(!UIHelper.isHasPermission(App.mContext,requestPermissions)){
                requestPermission(10031);
            }else{
                onLocationChanged(AppLocationManager.Instance().getLastKnownLocation());
            }
        }else{
            goToStartLocation();
        }
    }
    private void onLocationChanged(Location location) {
        // A null last-known location ends the flow silently, with no request and no message.
        if(null!=location){
            mPresenter.findNearUser(location,true);
        }
    }
    private void goToStartLocation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setMessage(R.string.location_open_gps_tips);
        alert.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager packageManager = App.mContext.getPackageManager();
                // The settings action is resolved first, so startActivityForResult runs only when
                // some activity can handle it; the same code, 10031, as the permission request is
                // used.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (null != resolveInfos && resolveInfos.size() > 0) {
                    startActivityForResult(intent, 10031);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling is reported through onRationaleDenied with the same request code as
                // the permission path.
                onRationaleDenied(10031);
            }
        });
        // The dialog is skipped when the fragment is detached from its activity.
        if(!isDetached()){
            alert.show();
        }
    }

    @Override
    public void onStart() {//开启轮播
        super.onStart();
        // Auto-play is tied to the fragment being started, and onDestroyView releases the banner.
        onlineBanner.start();
    }

    @Override
    public void onStop() {//停止轮播
        super.onStop();
        onlineBanner.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onlineBanner.destroy();
    }
    //All:获取消息未读列表，People:People被选中，Message:Message被选中
    public void onEventMainThread(@NonNull MainTabType... tabTypes) {
        // Any All or Message entry in the arguments triggers one post of MessageTabType.All, which
        // VideoCallFragment handles by scrolling up and refreshing. An empty argument list or
        // other types post nothing.
        boolean isNotifyRefresh=false;
        for (MainTabType tabType:tabTypes){
            if(tabType==MainTabType.All){//面板切换到匹配界面
                isNotifyRefresh=true;
                break;
            }else if(tabType==MainTabType.Message){//匹配界面被选中
                isNotifyRefresh=true;
                break;
            }
        }
        if(isNotifyRefresh){//选中匹配消息界面
            EventBusManager.Instance().post(MessageTabType.All);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {}
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Only reselecting the video call tab (position 1) posts VideoCall to refresh that list;
        // reselecting chats does nothing here.
        if(tabView.getSelectedTabPosition()==1){
            EventBusManager.Instance().post(MessageTabType.VideoCall);
        }
    }
    public void onEventMainThread(@NonNull MainNotifyInfo mainNotifyInfo) {
        //未读消息刷新监听
        if (mainNotifyInfo.getTabType() == MainTabType.Message) {
            // Finds the badge by the tag set in setTabLayout; if it isn't found, the count is
            // dropped.
            BadgeView badgeView=tabView.findViewWithTag(MessageTabType.Chats);
            if(null!=badgeView){
                int msgUnReadNum = mainNotifyInfo.getCount();
                // Counts above 99, for example 100, show a fixed string resource instead of the
                // number.
                if (msgUnReadNum > 99) {
                    badgeView.setTextValue(UIHelper.getString(R.string.lab_message_unread_count));
                } else {
                    badgeView.setTextValue(String.valueOf(msgUnReadNum));
                }
            }
        }
    }

    public void onEventMainThread(@NonNull NotifyChildTabInfo childTabInfo) {
        if(childTabInfo.getTabType()==MainTabType.Message){
            // The child tab value is used directly as the pager index, 0 for chats and 1 for video
            // calls.
            viewPager.setCurrentItem(childTabInfo.getChildTab());//选中子项
        }
    }

    protected abstract GeneralRecyclerAdapter getMatchesAdapter(Context activity);
    protected abstract Class<ObjectUserInfo> getObjectUserClass();
}
