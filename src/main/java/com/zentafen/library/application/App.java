/*
 * Base application class. onCreate stores the application context in the static mContext, starts
 * location, opens the local database, counts started activities to report foreground and
 * background, optionally sets up the Rong IM SDK, initialises statistics and ARouter, and reads
 * the Google advertising ID on a background thread. connectRong drives the IM connection: without
 * a token it asks the app server for one through registerRongYunUserInfo, whose result calls
 * connectRong again, and on success it installs the subclass's receive listener. Subclasses supply
 * the custom message template and the receive listener, and setCurrentUserInfo pushes profile data
 * into Rong.
 */
package com.zentafen.library.application;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.R;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SimpleUserInfo;
import com.zentafen.library.event.RongUserKey;
import com.zentafen.library.listener.OnActivityLifecycleCallbacks;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.rong.AppExtensionModule;
import com.zentafen.library.rong.CallRecordMessage;
import com.zentafen.library.rong.CallRecordMessageItemProvider;
import com.zentafen.library.rong.CenteredMessage;
import com.zentafen.library.rong.CenteredMessageItemProvider;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.rong.ImageMessageItemProvider;
import com.zentafen.library.rong.SightExtensionModule;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class App extends MultiDexApplication {

    /**
     * Counts activities that have started but not yet stopped, to detect the whole app entering or
     * leaving the foreground. Example: A starts (0→1, reports true), B starts (1→2), A stops
     * (2→1), B stops (1→0, reports false). Reports are sent only when a user token exists.
     */
    private OnActivityLifecycleCallbacks lifecycleCallbacks = new OnActivityLifecycleCallbacks() {

        private int activityNumber = 0;

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Post-increment means the check sees the value before this start, so only the 0→1
            // transition reports foreground.
            if (activityNumber++ == 0 &&
                    !StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
                UIHelper.uploadAppStateMonitor(true);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Pre-decrement means the check sees the value after this stop, so only the transition
            // to 0 reports background.
            if (--activityNumber == 0 &&
                    !StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
                UIHelper.uploadAppStateMonitor(false);
            }
        }
    };

    /**
     * Application context shared statically. Other code, such as the banner adapter and the
     * advertising-ID thread, reads it.
     */
    public static Context mContext;
    /**
     * Stays null until the background lookup in findGaId finishes, and is set back to null if that
     * lookup throws.
     */
    public static String gaId;//Google ADS 广告ID

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before findGaId runs, because that thread passes mContext to the advertising-ID
        // lookup.
        mContext = super.getApplicationContext();
        AppLocationManager.Instance().startLocation();//开启定位
        AppDataManager.Instance().getReadableDatabase();
        //统计前台Activity数量，上报应用前后台状态
        super.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        if (BuildConfig.ALLOW_RONG) {//如果配置文件允许初始化融云
            initRongIM();
        }
        TenjinStatisticsManager.Instance();
        initARouter();
        findGaId();
    }

    private void findGaId() {
        // Runs off the main thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and is
        // not allowed on the main thread. Code that reads gaId early sees null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info =
                            AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    if (info != null) {
                        gaId = info.getId();
                    }
                } catch (Exception e) {
                    gaId = null;
                }
            }
        }).start();
    }

    /**
     * 初始化融云：推送配置、消息类型、消息模板及扩展模块
     */
    private void initRongIM() {
        PushConfig config = new PushConfig.Builder().enableFCM(true).build();
        RongPushClient.setPushConfig(config);
        RongIM.init(this, "YOUR_RONG_APP_KEY");
        // Custom message types are registered so the SDK can decode them, and the templates below
        // then render them.
        RongIM.registerMessageType(CenteredMessage.class);
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.registerMessageType(CallRecordMessage.class);
        RongIM.registerMessageType(GeneralCallMessage.class);
        //注册自己包装的用户信息提供者，屏蔽融云的
        RongIM.setUserInfoProvider(new UserInfoProvider(), true);
        RongIM.getInstance().registerMessageTemplate(new ImageMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(new CenteredMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(new CallRecordMessageItemProvider());
        //注册自定义消息模板
        CustomizeMessageItemProvider itemProvider = getCustomizeMessageItemProvider();
        // A subclass may return null, in which case no extra template is registered.
        if (itemProvider != null) {
            RongIM.getInstance().registerMessageTemplate(itemProvider);
        }
        // Registered before registerExtensionPlugin, which removes only the
        // DefaultExtensionModule, so the Sight module stays in the list.
        RongExtensionManager.getInstance().registerExtensionModule(new SightExtensionModule());
        registerExtensionPlugin();
    }

    /**
     * 用自定义扩展模块替换融云默认扩展模块
     */
    private void registerExtensionPlugin() {
        List<IExtensionModule> moduleList =
                RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        // If Rong returns no module list, neither the removal nor the AppExtensionModule
        // registration happens.
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    // Only the first DefaultExtensionModule found is removed.
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
            }
            RongExtensionManager.getInstance().registerExtensionModule(new AppExtensionModule());
        }
    }

    /**
     * 向服务端注册融云信息
     */
    private void registerRongYunUserInfo() {
        UIHelper.log("重新向服务端注册融云信息.");
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Stays null unless the server call succeeds with code 200. A null result makes
                // onPostExecute skip connecting.
                String rongyunToken = null;
                // Requires a logged-in user, because the user id is read from the stored base user
                // info.
                BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
                String url = Tools.getCompleteUrl(Constants.REGISTER_RONGYUN_USER_URL);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("param", baseUserInfo.getUserId());
                // The body is a one-field JSON object; for example, user id 123 gives
                // {"param":"123"}.
                String json = new Gson().toJson(dataMap);
                // postSync blocks, which is why this runs in doInBackground on the thread pool
                // executor.
                Result result = new OkHttpManager().postSync(url, json);
                if (result.isSuccess() && result.getCode() == 200) {
                    rongyunToken = result.getData();
                }
                return rongyunToken;
            }

            @Override
            protected void onPostExecute(String s) {
                //获取到新的token后连接融云
                if (!StringUtils.isEmpty(s)) {
                    // Runs on the main thread. Calling connectRong with a non-empty token gets
                    // past the token check to the connect step.
                    connectRong(s);
                }
                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ARouter初始化
     */
    private void initARouter() {
        ARouter.init(App.this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ARouter.getInstance().destroy();//退出
    }

    /**
     * 链接融云方式
     */
    public void connectRong(String token) {
        RongIMClient.ConnectionStatusListener.ConnectionStatus currentStatus =
                RongIMClient.getInstance().getCurrentConnectionStatus();
        // Returns early so that a call made while connected or connecting does not start another
        // connection.
        if (currentStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED ||
                currentStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            return;//已连接或正在连接
        }
        //第一：重新向服务端请求融云token
        if (StringUtils.isEmpty(token) && BuildConfig.ALLOW_RONG) {//如果当前token为空，重新获取token
            // The fetched token re-enters connectRong from onPostExecute. The return here stops
            // the empty token from reaching RongIM.connect.
            registerRongYunUserInfo();
            return;
        }
        //第二：上传经纬度
        uploadUserLocation();
        //第三：链接融云服务器
        if (!BuildConfig.ALLOW_RONG) {//如果配置文件不允许初始化融云
            // The location upload above runs even when Rong is disabled; only the connection is
            // skipped.
            return;
        }
        //仅在主进程中连接融云服务器
        String packageName = super.getApplicationInfo().packageName;
        String currentProcessName = Tools.getCurProcessName();
        // Compares the package name with the current process name, so secondary processes of the
        // app never connect.
        if (packageName.equals(currentProcessName)) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    setPushContentShowStatus();//融云：设置推送时显示内容消息体
                    RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息标识
                    RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息浮窗
                    //设置消息接收监听
                    RongIM.setOnReceiveMessageListener(getOnReceiveMessageWrapperListener());
                    UIHelper.log("连接融云成功：userId 当前 token 对应的用户 id = " + s);
                }

                private void initMessageItemLongClickAction() {
                    List<MessageItemLongClickAction>
                            list = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions();
                    // 需要移除的 item title
                    String removeItemTitle = getString(R.string.rc_dialog_item_message_delete);
                    for (MessageItemLongClickAction item : list) {
                        if (removeItemTitle.equals(item.getTitle(App.mContext))) {
                            list.remove(item);
                            break;
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode e) {
                    // Only a rejected token triggers a refetch; other error codes are just logged.
                    if (e.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {//token有问题
                        //从 app server 重新获取 token
                        String currentRyToken = AppUserManager.Instance().getRyToken();
                        // Refetches only when the rejected token matches the stored one. If they
                        // differ, nothing more happens here.
                        if (token.equals(currentRyToken)) {
                            registerRongYunUserInfo();
                        }
                    } else {
                        UIHelper.log("连接融云失败：errorCode 错误码，可到官网 查看错误码对应的注释。" + e.getValue());
                    }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                    if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS) {//数据库打开成功
                        UIHelper.log("消息数据库打开成功.");
                    } else if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                        UIHelper.log("消息数据库打开失败.");
                    }
                }

                /**
                 * 设置推送时内容显示状态
                 */
                private void setPushContentShowStatus() {
                    // Passing true asks Rong to show message content in push notifications; the
                    // result is only logged.
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            UIHelper.log("setPushContentShowStatus-->onSuccess");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            UIHelper.log("setPushContentShowStatus-->onError：" + e);
                        }
                    });
                }
            });
        }
    }

    /**
     * 上传当前位置
     */
    private void uploadUserLocation() {
        AppLocationManager locationManager = AppLocationManager.Instance();
        // Passes the last known location into onLocationChanged instead of waiting for a new fix.
        locationManager.onLocationChanged(locationManager.getLastKnownLocation());
    }

    /**
     * 注册自己包装的用户信息提供者，屏蔽融云的
     */
    private class UserInfoProvider implements RongIM.UserInfoProvider {

        //这个方法是融云在消息列表中展示头像、昵称、背景颜色时的时候调用的
        @Override
        public UserInfo getUserInfo(String userId) {
            //通过订阅者模式 获取UserInfo（当前消息 接收方）
            EventBusManager.Instance().post(new RongUserKey(userId));
            // Returns null after posting the user id as a RongUserKey event; the profile itself is
            // not produced here.
            return null;
        }

    }

    /**
     * 保存最新存储userInfo并设置给融云
     */
    public void setCurrentUserInfo(BaseUserInfo baseUserInfo) {
        String userId = baseUserInfo.getUserId();
        String name = baseUserInfo.getNickName();
        String cropUrl = baseUserInfo.getCropUrl(80);
        // An empty crop URL becomes a null avatar Uri rather than a parsed empty string.
        Uri image = StringUtils.isEmpty(cropUrl) ? null : Uri.parse(cropUrl);
        SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
        simpleUserInfo.setBirthday(baseUserInfo.getBirthday());
        simpleUserInfo.setCardId(baseUserInfo.getCardId());
        simpleUserInfo.setGender(baseUserInfo.getGender());
        simpleUserInfo.setState(baseUserInfo.getState());
        simpleUserInfo.setVipFlag(baseUserInfo.isVipFlag());
        // Fields that UserInfo has no slot for are packed as JSON into its extra string.
        String extra = new Gson().toJson(simpleUserInfo);
        UserInfo userInfo = new UserInfo(userId, name, image);
        userInfo.setExtra(extra);
        RongIM.getInstance().setCurrentUserInfo(userInfo);//带着用户信息（名字+头像）发出消息
        //设置每条消息是否设置每条消息均携带消息的发送者信息，消息的接收者信息，消息所属群组的信息。
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Called once from initRongIM. It may return null to skip registering a custom template.
     */
    public abstract CustomizeMessageItemProvider getCustomizeMessageItemProvider();


    /**
     * Does nothing here; subclasses can override it.
     */
    public void exitAppStartSplash() {
    }

    /**
     * Used in connectRong's onSuccess to receive incoming messages.
     */
    public abstract RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener();
}
