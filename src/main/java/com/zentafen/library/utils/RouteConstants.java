/*
 * Holds the route path strings used to name the app's screens and dialogs, one public constant per
 * target, with no logic of its own. Each value has the form "/group/Name". Most targets use the
 * "/app/" group, but the sign, msg, pay, interact, main and lib groups also appear. Every value in
 * the class is distinct.
 */
package com.zentafen.library.utils;

/**
 * Callers only read the static fields, and nothing here checks that a path matches a registered
 * target, so a typo in a value is not caught by this class.
 */
public class RouteConstants {

    public static final String MainActivity = "/app/MainActivity";
    public static final String SearchFragment = "/app/SearchFragment";
    public static final String SearchActivity = "/app/SearchActivity";
    public static final String SearchChildFragment = "/app/SearchChildFragment";
    public static final String WelcomeActivity = "/app/WelcomeActivity";
    public static final String RegisterActivity = "/app/RegisterActivity"; // 注册成为会员
    public static final String LoginActivity = "/app/LoginActivity";
    public static final String FastLoginActivity = "/app/FastLoginActivity";

    /**
     * The group segment is not always "/app/": this path sits under "/sign/" even though the edit
     * screens after it use "/app/".
     */
    public static final String ForgotPassActivity = "/sign/ForgotPassActivity"; // 忘记密码
    public static final String EditPreferencesActivity = "/app/EditPreferencesActivity"; // 编辑取向
    public static final String EditAlbumsActivity = "/app/EditAlbumsActivity"; // 编辑相册
    public static final String EditDataActivity = "/app/EditDataActivity"; // 编辑资料

    public static final String MyCollectActivity = "/app/MyCollectActivity"; // 我的收藏
    public static final String MyLikedActivity = "/app/MyLikedActivity"; // 喜欢我的人
    public static final String BlockedMembersActivity = "/app/BlockedMembersActivity"; // 屏蔽名单
    public static final String RecommendUsersActivity = "/app/RecommendUsersActivity"; // 推荐更多用户
    public static final String CallRecordActivity = "/app/CallRecordActivity"; // 通话记录
    public static final String UploadAvatarActivity = "/app/UploadAvatarActivity"; // 上传头像

    public static final String LocalCallActivity = "/app/LocalCallActivity"; // 本地随机匹配
    public static final String RemoteCallActivity = "/app/RemoteCallActivity"; // 全球随机匹配
    public static final String QuickMatchActivity = "/app/QuickMatchActivity"; // 快速匹配
    public static final String VideoCallFragment = "/app/VideoCallFragment"; // 视频聊天中心
    /**
     * The message list is the only route under the "/msg/" group.
     */
    public static final String MessageListActivity = "/msg/MessageListActivity"; // 消息主页面
    public static final String SayHiActivity = "/app/SayHiActivity"; // 打招呼
    public static final String RoomActivity = "/app/RoomActivity"; // 直播间页面
    public static final String GiftsDialog = "/app/GiftsDialog"; // 礼物弹窗
    public static final String GoldInadequateDialog = "/app/GoldInadequateDialog"; // 金币不足弹窗

    /**
     * The four routes from here down use the "/pay/" group; the purchase dialog in that run is a
     * dialog, not an activity.
     */
    public static final String BeginnersPayActivity = "/pay/BeginnersPayActivity"; // 新手月卡
    public static final String FestivalPayActivity = "/pay/FestivalPayActivity"; // 节日专享卡
    public static final String CoinsPayDialog = "/pay/CoinsPayDialog"; // 金币购买
    public static final String ThreeTryOutVipActivity = "/pay/ThreeTryOutVipActivity"; // 3天体验VIP
    /**
     * Gift playback sits in its own "/interact/" group, separate from the "/app/" gift dialog
     * above it.
     */
    public static final String GiftPlayActivity = "/interact/GiftPlayActivity"; // 礼物播放
    /**
     * Settings and feedback share the "/main/" group.
     */
    public static final String SettingActivity = "/main/SettingActivity"; // 设置
    public static final String FeedbackActivity = "/main/FeedbackActivity"; // 反馈

    public static final String NativeResourceCheckActivity = "/lib/NativeResourceCheckActivity"; // 原生库检查

    /**
     * The splash routes differ only by a numeric suffix, and the second one uses the "/sign/"
     * group while the others use "/app/", so copy a path exactly rather than by pattern.
     */
    public static final String SplashActivity  = "/app/SplashActivity";
    public static final String SplashActivity1 = "/app/SplashActivity1";
    public static final String SplashActivity2 = "/sign/SplashActivity2";
    public static final String SplashActivity3 = "/app/SplashActivity3";
    public static final String SplashActivity4 = "/app/SplashActivity4";
    public static final String SplashActivity5 = "/app/SplashActivity5";

}
