/*
 * Receives the Agora RTC engine's callbacks and logs them. Three of them are also re-published on
 * the app event bus: local join success, remote user joined and remote user offline, posted as
 * JoinChannelEvent, UserJoinedEvent and UserOfflineEvent. Audio route and connection state changes
 * are only logged. Their integer codes are turned into readable Chinese text by three private
 * switch lookups, and any unlisted code falls back to StringUtils.emptyFormat(). No state is kept
 * between callbacks, so each one is handled on its own.
 */
package com.zentafen.interact.agora;

import com.zentafen.interact.event.JoinChannelEvent;
import com.zentafen.interact.event.UserJoinedEvent;
import com.zentafen.interact.event.UserOfflineEvent;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import io.agora.rtc.IRtcEngineEventHandler;

public class RtcClientResult extends IRtcEngineEventHandler {

    @Override
    public void onAudioRouteChanged(int routing) {
        UIHelper.log("agora-->Rtc-->onAudioRouteChanged:"+getAudioRouteChanged(routing));
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // State and reason are looked up separately and joined with a colon; for example state 3
        // with reason 1 logs "network connected" followed by "joined channel successfully".
        UIHelper.log("agora-->Rtc-->onConnectionStateChanged:"+getAgoraStateChangeValue(state)+":"+getAgoraStateChangeReason(reason));
    }

    //本地用户(自己)加入指定频道完成回调
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The event carries the channel name, the local uid and the elapsed value exactly as the
        // engine passed them. It is posted before the log line is written.
        EventBusManager.Instance().post(new JoinChannelEvent(channel, uid, elapsed));
        UIHelper.log("agora-->Rtc-->onJoinChannelSuccess");
    }

    //本地用户（自己）离开当前频道
    @Override
    public void onLeaveChannel(RtcStats stats) {
        // totalDuration is read straight from stats, so this line assumes the engine never passes
        // a null stats object.
        UIHelper.log("agora-->Rtc-->离开频道,加入房间时长:" + stats.totalDuration + "秒");
    }

    //远端用户（通信场景）/主播（互动场景）退出当前频道
    @Override
    public void onUserOffline(int uid, int reason) {
        UIHelper.log("agora-->Rtc-->远端用户离开频道或掉线时.");
        // The uid and reason code are forwarded untouched. Subscribers must interpret the reason
        // value themselves, since it is not mapped to text here.
        EventBusManager.Instance().post(new UserOfflineEvent(uid, reason));
    }

    //远端用户（通信场景）/主播（互动场景）加入当前频道（类似欢迎（XXX来了）功能） 回调
    @Override
    public void onUserJoined(int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->远端用户加入当前频道回调。");
        EventBusManager.Instance().post(new UserJoinedEvent(uid, elapsed));
    }

    /**
     * Maps connection state codes 1 to 5 (disconnected, connecting, connected, reconnecting,
     * failed) to text. Any other value, including 0 or a negative number, takes the default branch
     * and yields emptyFormat().
     */
    private String getAgoraStateChangeValue(int state){
        String desc;
        switch (state) {
            case 1://	1	网络连接断开。
                desc = "网络连接断开.";
                break;
            case 2://	2	建立网络连接中。
                desc = "建立网络连接中.";
                break;
            case 3://	3	网络已连接。
                desc = "网络已连接.";
                break;
            case 4://	4	重新建立网络连接中。
                desc = "重新建立网络连接中.";
                break;
            case 5://	5	网络连接失败。
                desc = "网络连接失败.";
                break;
            default:
                desc = StringUtils.emptyFormat();
                break;
        }
        return desc;
    }

    /**
     * Maps audio route codes -1 to 5 to text, where -1 is the default route and 5 is a Bluetooth
     * headset. A value such as 6 or -2 falls to the default branch.
     */
    private String getAudioRouteChanged(int route){
        String desc;
        switch (route){
            case -1://	-1	使用默认的音频路由。
                desc = "使用默认的音频路由.";
                break;
            case 0://	0	音频路由为带麦克风的耳机。
                desc = "音频路由为带麦克风的耳机.";
                break;
            case 1://	1	音频路由为听筒。
                desc = "音频路由为听筒.";
                break;
            case 2://	2	音频路由为不带麦克风的耳机。
                desc = "音频路由为不带麦克风的耳机.";
                break;
            case 3://	3	音频路由为设备自带的扬声器。
                desc = "音频路由为设备自带的扬声器.";
                break;
            case 4://	4	(暂不支持)音频路由为外接的扬声器。
                desc = "(暂不支持)音频路由为外接的扬声器.";
                break;
            case 5://	5	音频路由为蓝牙耳机。
                desc = "音频路由为蓝牙耳机.";
                break;
            default:
                desc = StringUtils.emptyFormat();
                break;
        }
        return desc;
    }

    /**
     * Maps connection change reason codes 0 to 14 to text, covering causes such as a kick from the
     * server, a bad APP ID or channel name, and token problems. Codes outside that range return
     * emptyFormat().
     */
    private String getAgoraStateChangeReason(int reason) {
        String desc;
        switch (reason){
            case 0://	0	建立网络连接中。
                desc = "建立网络连接中.";
                break;
            case 1://	1	成功加入频道。
                desc = "成功加入频道.";
                break;
            case 2://	2	网络连接中断。
                desc = "网络连接中断.";
                break;
            case 3://	3	网络连接被服务器禁止。可能服务端踢人场景时会报这个错.
                desc = "网络连接被服务器禁止。可能服务端踢人场景时会报这个错.";
                break;
            case 4://	4	加入频道失败。
                desc = "加入频道失败.";
                break;
            case 5://	5	离开频道。
                desc = "离开频道.";
                break;
            case 6://	6	不是有效的 APP ID。请更换有效的 APP ID 重新加入频道。
                desc = "不是有效的 APP ID。请更换有效的 APP ID 重新加入频道.";
                break;
            case 7://	7	不是有效的频道名。请更换有效的频道名重新加入频道。
                desc = "不是有效的频道名。请更换有效的频道名重新加入频道.";
                break;
            case 8://	8	生成的 Token 无效。
                desc = "生成的 Token 无效.";
                break;
            case 9://	9	当前使用的 Token 过期，不再有效，需要重新在你的服务端申请生成 Token。
                desc = "当前使用的 Token 过期，不再有效，需要重新在你的服务端申请生成 Token.";
                break;
            case 10://	10	此用户被服务器禁止。
                desc = "此用户被服务器禁止.";
                break;
            case 11://	11	由于设置了代理服务器，SDK 尝试重连。
                desc = "由于设置了代理服务器，SDK 尝试重连.";
                break;
            case 12://	12	更新 Token 引起网络连接状态改变。
                desc = "更新 Token 引起网络连接状态改变.";
                break;
            case 13://	13	客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起。
                desc = "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起.";
                break;
            case 14://	14	SDK 和服务器连接保活超时，进入自动重连状态。
                desc = "SDK 和服务器连接保活超时，进入自动重连状态.";
                break;
            default:
                desc = StringUtils.emptyFormat();
                break;
        }
        return desc;
    }
}
