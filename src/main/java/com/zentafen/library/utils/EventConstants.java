package com.zentafen.library.utils;

/**
 * Analytics event names. Each value is identical to its field name, which keeps code search and
 * the reported data aligned. Changing a value starts a new event series and splits its history
 * from the old one. Most entries come in _source and _success pairs that are reported at different
 * steps of the same flow. Renaming only one side breaks the pairing between them.
 */
public class EventConstants {
    //谷歌登录source
    public static final String Google_register_source = "Google_register_source";

    //脸书登录source
    public static final String Facebook_register_source = "Facebook_register_source";

    //email登录source
    public static final String Email_register_source = "Email_register_source";

    //苹果登录source
    public static final String Apple_register_source = "Apple_register_source";

    //phone登录source
    public static final String Phone_register_source = "Phone_register_source";

    //注册成功
    public static final String Register_success = "Register_success";
    //登录成功
    public static final String Login_success = "Login_success";

    //Home upgrade成功
    public static final String Home_upgrade_success = "Home_upgrade_success";


    //发现卡片上upgrade成功
    public static final String Discover_card_upgrade_success = "Discover_card_upgrade_success";

    //Quickchat 浮标 upgrade成功
    public static final String QuickChat_float_upgrade_success = "QuickChat_float_upgrade_success";
    //message upgrade  upgrade成功
    public static final String Message_upgrade_success = "Message_upgrade_success";
    //message user card upgrade  upgrade成功
    public static final String Message_User_Card_upgrade_success = "Message_User_Card_upgrade_success";
    //message video upgrade  upgrade成功
    public static final String Message_video_upgrade_success = "Message_video_upgrade_success";
    //发送礼物  upgrade成功
    public static final String Send_gift_upgrade_success = "Send_gift_upgrade_success";
    //视频通话请求
    public static final String Msg_video_call_request = "Msg_video_call_request";
    //视频通话弹窗  展示
    public static final String Msg_video_call_dialog_show = "Msg_video_call_dialog_show";

    //Me  upgrade成功
    public static final String Me_upgrade_success = "Me_upgrade_success";

    //Match success
    public static final String Match_success = "Match_success";
    //Match send message success
    public static final String Match_send_message_success = "Match_send_message_success";

    //flash_chat upgrade success
    public static final String Flash_chat_upgrade_success = "Flash_chat_upgrade_success";
    //search card upgrade success
    public static final String Search_card_upgrade_success = "Search_card_upgrade_success";
    //Message_photo upgrade  upgrade成功
    public static final String Message_photo_upgrade_success = "Message_photo_upgrade_success";
    //房间加入  upgrade成功
    public static final String Room_join_upgrade_success = "Room_join_upgrade_success";
    //签到抽奖  upgrade成功
    public static final String Sign_draw_upgrade_success = "Sign_draw_upgrade_success";


    //Search contact
    public static final String Search_contact_upgrade_success = "Search_contact_upgrade_success";

    //Contacts card
    public static final String Contacts_card_upgrade_success = "Contacts_card_upgrade_success";

    //Search filter Distance
    public static final String Search_filter_distance_upgrade_success = "Search_filter_distance_upgrade_success";

    //Festival 活动页面显示  source
    public static final String Festival_upgrade_source = "Festival_upgrade_source";

    //Festival 活动page upgrade 成功
    public static final String Festival_upgrade_success = "Festival_upgrade_success";

    //User detail sayHi
    public static final String User_detail_sayHi_upgrade_success = "User_detail_sayHi_upgrade_success";

    //Show more search type
    public static final String Show_more_search_type_upgrade_success = "Show_more_search_type_upgrade_success";

    //Edit basic
    public static final String Edit_basic_upgrade_success = "Edit_basic_upgrade_success";

    //Edit albums
    public static final String Edit_albums_upgrade_success = "Edit_albums_upgrade_success";

    //Edit preferences
    public static final String Edit_preferences_upgrade_success = "Edit_preferences_upgrade_success";

    //Filter advanced
    public static final String Search_filter_advanced_upgrade_success = "Search_filter_advanced_upgrade_success";


    //3天试用  upgrade 成功
    public static final String Three_tryOut_upgrade_success = "Three_tryOut_upgrade_success";
    //3天试用  source
    public static final String Three_tryOut_upgrade_source = "Three_tryOut_upgrade_source";

    //Continue now
    public static final String Continue_now_upgrade_success = "Continue_now_upgrade_success";

    //ContactsLikedMe
    public static final String Contacts_likedMe_upgrade_success = "Contacts_likedMe_upgrade_success";
    //Contact mylikes
    public static final String Contacts_myLikes_upgrade_success = "Contacts_myLikes_upgrade_success";
    //Contacts SayHi
    public static final String Contacts_sayHi_upgrade_success = "Contacts_sayHi_upgrade_success";
    //Contacts Visitor
    public static final String Contacts_visitors_upgrade_success = "Contacts_visitors_upgrade_success";
    //Contacts drag  upgrade
    public static final String Contacts_drag_upgrade_success = "Contacts_drag_upgrade_success";

    //SayHi_div_send
    public static final String SayHi_div_send = "SayHi_div_send";
    //SayHi_fast_send
    public static final String SayHi_fast_send = "SayHi_fast_send";

    /**
     * Unprefixed pair. The web_, sub_, inapp_, inapp_calling_ and inapp_beginners_ events below
     * are separate names, so counts under play_source do not include any of them.
     */
    public static final String play_source = "play_source";

    /**
     * Success counterpart of play_source; it is counted independently of the prefixed success
     * events below.
     */
    public static final String play_success = "play_success";


    //web source
    public static final String web_play_source = "web_play_source";

    //web success
    public static final String web_play_success = "web_play_success";


    //订阅source
    public static final String sub_play_source = "sub_play_source";

    //订阅sub success
    public static final String sub_play_success = "sub_play_success";

    //内购 source
    public static final String inapp_play_source = "inapp_play_source";

    //内购 success
    public static final String inapp_play_success = "inapp_play_success";

    //通话过程中购买
    public static final String inapp_calling_play_source = "inapp_calling_play_source";

    //通话过程中购买并成功
    public static final String inapp_calling_play_success = "inapp_calling_play_success";


    //Newbie
    public static final String inapp_beginners_play_source = "inapp_beginners_play_source";

    //newbie success
    public static final String inapp_beginners_play_success = "inapp_beginners_play_success";
}
