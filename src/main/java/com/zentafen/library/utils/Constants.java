package com.zentafen.library.utils;

import com.zentafen.library.R;

/**
 * Constants全局配置
 */
public class Constants {
    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "Android";

    /**
     * 图片文件目录
     */
    public static final String CACHE_IMG_PATH = "/stis/img/";
    /**
     * 视频文件目录
     */
    public static final String CACHE_VIDEO_PATH = "/stis/video/";
    /**
     * 音频文件目录
     */
    public static final String CACHE_AUDIO_PATH = "/stis/audio/";
    /**
     * 文件目录
     */
    public static final String CACHE_FILE_PATH = "/stis/file/";
    /**
     * apk文件目录
     */
    public static final String CACHE_APK_PATH = "/stis/apk/";

    /**
     * Holds only the bare word "terms", with no scheme, host or slash, so despite the _URL suffix
     * it cannot be opened as an address by itself and needs a base joined to it. As a literal, it
     * is inlined into any class that reads it.
     */
    public static final String SERVICE_AGREEMENT_URL = "terms";

    /**
     * Like the terms entry, this is the bare word "privacy" rather than a full address. It has no
     * leading slash, so whatever joins it to a base has to supply the separator.
     */
    public static final String PRIVACY_POLICY_URL = "privacy";

    /**
     * 邮箱正则
     */
    public static final String EMAIL_REGULAR = "^([a-z0-9A-Z]+[-_\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * Baidu AI token endpoint whose query string already fixes grant_type=client_credentials, so
     * extra parameters must be appended with "&" rather than "?". For example, adding client_id
     * gives "...?grant_type=client_credentials&client_id=...". Unlike the resource-backed
     * endpoints below, it is a literal and does not change with the resource set.
     */
    public static final String GET_BAIDU_FACE_AUTH_URL = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials";
    /**
     * Face detection endpoint on the same Baidu AI host, again a literal. It has no query string,
     * so the first appended parameter must start with "?". No token is embedded in the value.
     */
    public static final String START_BAIDU_IDENTIFICATION_URL = "https://aip.baidubce.com/rest/2.0/face/v3/detect";

    //获取所有存储桶
    public static final String FIND_OSS_BUCKET_URL = UIHelper.getString(R.string.FIND_OSS_BUCKET_URL);
    /**
     * Resolved like its neighbours, by passing the R.string id of the same name to
     * UIHelper.getString during static initialization, so the endpoint text is edited in the
     * string resource, not here. Any exception raised by that call surfaces as
     * ExceptionInInitializerError on first access to a non-constant field, and later accesses in
     * the same process then fail with NoClassDefFoundError.
     */
    public static final String UPDATE_USER_BASE_INFO_URL = UIHelper.getString(R.string.UPDATE_USER_BASE_INFO_URL);
    //更新用户位置
    public static final String UPDATE_USER_LOCATION_URL = UIHelper.getString(R.string.UPDATE_USER_LOCATION_URL);
    //用户基本信息
    public static final String FIND_USER_BASIC_URL = UIHelper.getString(R.string.FIND_USER_BASIC_URL);
    //用户登录
    public static final String USER_LOGIN_URL = UIHelper.getString(R.string.USER_LOGIN_URL);
    //检验邮箱是否存在
    public static final String CHECK_EMAIL_URL = UIHelper.getString(R.string.CHECK_EMAIL_URL);
    //检验昵称是否存在
    public static final String CHECK_NAME_URL = UIHelper.getString(R.string.CHECK_NAME_URL);
    //注册
    public static final String USER_REGISTER_URL = UIHelper.getString(R.string.USER_REGISTER_URL);
    //上传firebaseToken
    public static final String UPLOAD_FCM_TOKEN_URL = UIHelper.getString(R.string.UPLOAD_FCM_TOKEN_URL);
    //获取flash chat用户
    public static final String FIND_FLASH_CHAT_USER_URL = UIHelper.getString(R.string.FIND_FLASH_CHAT_USER_URL);
    //获取融云用户
    public static final String FIND_RONG_USER_URL = UIHelper.getString(R.string.FIND_RONG_USER_URL);
    //修改用户头像
    public static final String UPDATE_USER_AVATAR_URL = UIHelper.getString(R.string.UPDATE_USER_AVATAR_URL);
    //用户喜欢的选项
    public static final String USER_LIKE_CHOOSE_URL = UIHelper.getString(R.string.USER_LIKE_CHOOSE_URL);
    //app状态上报
    public static final String USER_UPLOAD_APP_STATE_URL = UIHelper.getString(R.string.USER_UPLOAD_APP_STATE_URL);
    //获取用户详情
    public static final String FIND_USER_DETAIL_URL = UIHelper.getString(R.string.FIND_USER_DETAIL_URL);
    //发现-获取推荐卡片列表
    public static final String FIND_RECOMMEND_CARDS_URL = UIHelper.getString(R.string.FIND_RECOMMEND_CARDS_URL);
    //更新附加信息
    public static final String UPDATE_EXTRA_URL = UIHelper.getString(R.string.UPDATE_EXTRA_URL);
    //填写自我介绍
    public static final String UPDATE_INTRODUCTION_URL = UIHelper.getString(R.string.UPDATE_INTRODUCTION_URL);
    //向对方Hi
    public static final String SAY_HI_URL = UIHelper.getString(R.string.SAY_HI_URL);
    //发现tab各个状态的数量
    public static final String FIND_STATISTIC_NEW_FLAG_URL = UIHelper.getString(R.string.FIND_STATISTIC_NEW_FLAG_URL);
    //瞅瞅对方
    public static final String LOOK_PERSON_URL = UIHelper.getString(R.string.LOOK_PERSON_URL);
    //喜欢/取消喜欢/添加收藏/移除喜欢
    public static final String LIKE_PERSON_URL = UIHelper.getString(R.string.LIKE_PERSON_URL);
    //更新我喜欢的已读标记
    public static final String UPDATE_MY_FAVES_FLAG_URL = UIHelper.getString(R.string.UPDATE_MY_FAVES_FLAG_URL);
    //更新看过我的已读标记
    public static final String UPDATE_VIEWED_ME_FLAG_URL = UIHelper.getString(R.string.UPDATE_VIEWED_ME_FLAG_URL);
    //点击获取验证码
    public static final String SEND_VERIFICATION_CODE_URL = UIHelper.getString(R.string.SEND_VERIFICATION_CODE_URL);
    //忘记密码重置/修改密码
    public static final String FORGET_PASS_CHANGE_URL = UIHelper.getString(R.string.FORGET_PASS_CHANGE_URL);
    //注册融云用户
    public static final String REGISTER_RONGYUN_USER_URL = UIHelper.getString(R.string.REGISTER_RONGYUN_USER_URL);
    //用户举报
    public static final String USER_REPORT_URL = UIHelper.getString(R.string.USER_REPORT_URL);
    //不喜欢/拉黑用户
    public static final String BLOCK_USER_URL = UIHelper.getString(R.string.BLOCK_USER_URL);
    //搜索分页查询用户信息
    public static final String SEARCH_PAGING_USER_URL = UIHelper.getString(R.string.SEARCH_PAGING_USER_URL);
    //查询发现搜索条内各个数量
    public static final String FIND_SEARCH_DISCOVER_URL = UIHelper.getString(R.string.FIND_SEARCH_DISCOVER_URL);
    //用户聊天标记更新
    public static final String USER_CHAT_FLAG_UPDATE_URL = UIHelper.getString(R.string.USER_CHAT_FLAG_UPDATE_URL);
    // 意见反馈
    public static final String FEED_BACK_URL = UIHelper.getString(R.string.FEED_BACK_URL);
    //订阅购买验证
    public static final String SUB_PAY_ORDER_CHECK_URL = UIHelper.getString(R.string.SUB_PAY_ORDER_CHECK_URL);
    //内购购买验证
    public static final String INAPP_PAY_ORDER_CHECK_URL = UIHelper.getString(R.string.INAPP_PAY_ORDER_CHECK_URL);
    //获取黑名单数据
    public static final String FIND_BLOCKS_URL = UIHelper.getString(R.string.FIND_BLOCKS_URL);
    //视频通话记录
    public static final String FIND_VIDEO_CALL_URL = UIHelper.getString(R.string.FIND_VIDEO_CALL_URL);
    //修改密码
    public static final String UPDATE_USER_PASS_URL = UIHelper.getString(R.string.UPDATE_USER_PASS_URL);
    //注销账号
    public static final String DISABLE_ACCOUNT_URL = UIHelper.getString(R.string.DISABLE_ACCOUNT_URL);
    //新匹配列表界面
    public static final String NEW_MATCH_LIST_URL = UIHelper.getString(R.string.NEW_MATCH_LIST_URL);
    //获取点赞信息
    public static final String FIND_PRAISE_INFO_URL = UIHelper.getString(R.string.FIND_PRAISE_INFO_URL);
    //进入匹配列表数据进行未读更新
    public static final String READ_NEW_MATCHES_URL = UIHelper.getString(R.string.READ_NEW_MATCHES_URL);
    //删除匹配用户
    public static final String DELETE_USER_MATCH_URL = UIHelper.getString(R.string.DELETE_USER_MATCH_URL);
    //照片墙编辑
    public static final String UPDATE_ALBUM_URL = UIHelper.getString(R.string.UPDATE_ALBUM_URL);
    //个人资料编辑
    public static final String UPDATE_DETAIL_URL = UIHelper.getString(R.string.UPDATE_DETAIL_URL);
    //批量更新个人资料
    public static final String UPDATE_DETAILS_URL = UIHelper.getString(R.string.UPDATE_DETAILS_URL);
    //联系方式编辑
    public static final String UPDATE_CONTACTS_URL = UIHelper.getString(R.string.UPDATE_CONTACTS_URL);
    //新问答
    public static final String FIND_QUESTION_ANSWERS_URL = UIHelper.getString(R.string.FIND_QUESTION_ANSWERS_URL);
    //about me 问答提交
    public static final String ABOUT_QA_SUBMIT_URL = UIHelper.getString(R.string.ABOUT_QA_SUBMIT_URL);
    //进入签到页面
    public static final String FIND_SIGN_ACTIVITY_URL = UIHelper.getString(R.string.FIND_SIGN_ACTIVITY_URL);
    //保存喜好
    public static final String UPDATE_USER_INTEREST_INFOS_URL = UIHelper.getString(R.string.UPDATE_USER_INTEREST_INFOS_URL);
    //获取匹配偏好/修改偏好
    public static final String UPDATE_PREFERENCE_URL = UIHelper.getString(R.string.UPDATE_PREFERENCE_URL);
    //首页-附近状态栏信息
    public static final String FIND_NEARBY_STATUS_BAR_URL = UIHelper.getString(R.string.FIND_NEARBY_STATUS_BAR_URL);
    //同步聊天数据
    public static final String SYNC_CHAT_MESSAGES_URL = UIHelper.getString(R.string.SYNC_CHAT_MESSAGES_URL);
    //Firebase登录
    public static final String FIRE_BASE_LOGIN_URL = UIHelper.getString(R.string.FIRE_BASE_LOGIN_URL);
    //获取视频通话列表
    public static final String FIND_VIDEO_CALLS_URL = UIHelper.getString(R.string.FIND_VIDEO_CALLS_URL);
    //获取RTM Token 的地址
    public static final String FIND_RTM_TOKEN_URL = UIHelper.getString(R.string.FIND_RTM_TOKEN_URL);
    //获取在线匹配入口
    public static final String FIND_ONLINE_MATCH_URL = UIHelper.getString(R.string.FIND_ONLINE_MATCH_URL);
    //获取RTC Token 的地址
    public static final String FIND_RTC_TOKEN_URL = UIHelper.getString(R.string.FIND_RTC_TOKEN_URL);
    //接通前上报
    public static final String BEFORE_CONNECT_URL = UIHelper.getString(R.string.BEFORE_CONNECT_URL);
    //签到抽奖
    public static final String SIGN_DRAW_URL = UIHelper.getString(R.string.SIGN_DRAW_URL);
    //随机用户登录
    public static final String RANDOM_USER_LOGIN_URL = UIHelper.getString(R.string.RANDOM_USER_LOGIN_URL);
    //视频通话期间状态上报
    public static final String CALL_STATUS_REPORT_URL = UIHelper.getString(R.string.CALL_STATUS_REPORT_URL);
    //获取用户余额信息
    public static final String FIND_USER_BALANCE_URL = UIHelper.getString(R.string.FIND_USER_BALANCE_URL);
    //单个用户在线状态检测
    public static final String FIND_ONLINE_USER_URL = UIHelper.getString(R.string.FIND_ONLINE_USER_URL);
    //补齐性别
    public static final String UPDATE_GENDER_URL = UIHelper.getString(R.string.UPDATE_GENDER_URL);
    //获取可以赠送的礼物列表
    public static final String FIND_GIFTS_URL = UIHelper.getString(R.string.FIND_GIFTS_URL);
    //赠送礼物
    public static final String GIVE_GIFT_URL = UIHelper.getString(R.string.GIVE_GIFT_URL);
    //金币商品列表
    public static final String COINS_PRODUCTS_URL = UIHelper.getString(R.string.COINS_PRODUCTS_URL);
    //获取可用的房间列表
    public static final String FIND_VIDEO_ROOMS_URL = UIHelper.getString(R.string.FIND_VIDEO_ROOMS_URL);
    //根据房间号查找用户
    public static final String FIND_VIDEO_ROOM_USERS_URL = UIHelper.getString(R.string.FIND_VIDEO_ROOM_USERS_URL);
    //刷新聊天窗口
    public static final String REFRESH_CHAT_URL = UIHelper.getString(R.string.REFRESH_CHAT_URL);
    //批量喜欢
    public static final String BATCH_DO_LIKE_URL = UIHelper.getString(R.string.BATCH_DO_LIKE_URL);

    //拉取主播活跃率数据
    public static final String FIND_ACTIVE_USERS_URL = UIHelper.getString(R.string.FIND_ACTIVE_USERS_URL);
    //拉取数据看板信息
    public static final String FIND_STATISTICE_MASONRY_URL = UIHelper.getString(R.string.FIND_STATISTICE_MASONRY_URL);
    //分页拉取收益流水列表
    public static final String FIND_REVENUE_STREAMS_URL = UIHelper.getString(R.string.FIND_REVENUE_STREAMS_URL);
    //分页获取收益结算流水列表
    public static final String FIND_SETTLEMENT_RECORDS_URL = UIHelper.getString(R.string.FIND_SETTLEMENT_RECORDS_URL);
    //主播列表接口
    public static final String FIND_ANCHORS_URL = UIHelper.getString(R.string.FIND_ANCHORS_URL);
    //更新校验
    public static final String VERSION_COMPARE_URL = UIHelper.getString(R.string.VERSION_COMPARE_URL);
    //快速登录
    public static final String FAST_LOGIN_URL = UIHelper.getString(R.string.FAST_LOGIN_URL);
    //获取下级记录
    public static final String FIND_SUBORDINATE_RECORDS_URL = UIHelper.getString(R.string.FIND_SUBORDINATE_RECORDS_URL);
    //删除用户
    public static final String DELETE_ANCHOR_USER_URL = UIHelper.getString(R.string.DELETE_ANCHOR_USER_URL);
    //喜欢/不喜欢/取关/删除
    public static final String LIKE_OPERATE_USER_URL = UIHelper.getString(R.string.LIKE_OPERATE_USER_URL);
    //根据类型获取用户列表
    public static final String MY_COLLECT_USERS_URL = UIHelper.getString(R.string.MY_COLLECT_USERS_URL);
    //主播-通话记录
    public static final String CALL_RECORDS_URL = UIHelper.getString(R.string.CALL_RECORDS_URL);
    //获取当天任务
    public static final String FIND_DAILY_TASK_URL = UIHelper.getString(R.string.FIND_DAILY_TASK_URL);
    //领取每日奖励
    public static final String RECEIVE_TASK_URL = UIHelper.getString(R.string.RECEIVE_TASK_URL);
    //获取主播封面视频
    public static final String FIND_ANCHOR_COVER_VIDEOS_URL = UIHelper.getString(R.string.FIND_ANCHOR_COVER_VIDEOS_URL);
    //发起模拟视频通话
    public static final String FAKE_CALL_URL = UIHelper.getString(R.string.FAKE_CALL_URL);
    //普通用户拒绝视频通话
    public static final String USER_DECLINE_CALL_URL = UIHelper.getString(R.string.USER_DECLINE_CALL_URL);
    //检查当前用户是否是新手
    public static final String CHECK_BEGINNERS_URL = UIHelper.getString(R.string.CHECK_BEGINNERS_URL);
    //查询我喜欢的用户列表
    public static final String FIND_MY_LIKED_USER_URL = UIHelper.getString(R.string.FIND_MY_LIKED_USER_URL);
    //首页banner
    public static final String FIND_BANNERS_URL = UIHelper.getString(R.string.FIND_BANNERS_URL);
    //我的套餐
    public static final String FIND_MY_PACKAGE_URL = UIHelper.getString(R.string.FIND_MY_PACKAGE_URL);
    //获取套餐礼物
    public static final String FIND_PACKAGE_GIFT_URL = UIHelper.getString(R.string.FIND_PACKAGE_GIFT_URL);
    //获取功率配置
    public static final String SETTING_POWER_CONFIG_URL = UIHelper.getString(R.string.SETTING_POWER_CONFIG_URL);
    //随机匹配
    public static final String RANDOM_MATCH_URL = UIHelper.getString(R.string.RANDOM_MATCH_URL);

    /**
     * Groups string keys as compile-time constants in a static nested class. Reading them needs no
     * Constants instance and does not trigger the outer class's resource lookups, because constant
     * fields are inlined and nested classes initialize independently. The string value, not the
     * field name, is what any comparison uses, so renaming a field is harmless while editing a
     * value changes the key.
     */
    public static class Cache {
        /**
         * Key "userInfo". Matching is by exact string, so case and spelling must stay identical
         * wherever it is used.
         */
        public static final String USER_INFO_KEY = "userInfo";
        /**
         * The value "vipTrialClickTime" differs in wording from the field name. Any code that
         * repeats the key as a literal must use the value, not the name.
         */
        public static final String VIP_TRIAL_CLICK_KEY = "vipTrialClickTime";
        /**
         * The value is "vipBeComeClickTime", with a capital C inside. String comparison is
         * case-sensitive, so "vipBecomeClickTime" would be a different key.
         */
        public static final String VIP_BECOME_CLICK_KEY = "vipBeComeClickTime";
        /**
         * Both the field name and the value contain "Key", so the key text is "searchFilterKey",
         * not "searchFilter".
         */
        public static final String SEARCH_FILTER_KEY = "searchFilterKey";
        /**
         * The value spells "messageUnReadCount" with a capital R, so a key written as
         * "messageUnreadCount" would not match it.
         */
        public static final String MESSAGE_UNREAD_COUNT_KEY = "messageUnReadCount";
        /**
         * Key "declineNumber", the last entry of the group. A new key needs a value distinct from
         * all six here, since two fields sharing a value would address the same entry.
         */
        public static final String DECLINE_NUMBER_KEY = "declineNumber";
    }
}
