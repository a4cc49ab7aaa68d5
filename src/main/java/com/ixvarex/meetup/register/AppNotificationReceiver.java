/*
 * Handles Rong push notifications: arrivals are only logged, and a click brings the app to the
 * front. If the package is running, the click opens MainActivity when it is the base of a running
 * task, otherwise LauncherActivity. If the package is not running, its launch intent is started
 * instead.
 */
package com.ixvarex.meetup.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

/**
 * 融云接收通知消息监听
 *
 */
public class AppNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        // Returns false for every arriving message, so this receiver does not claim to have
        // handled it.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try{
            // The application context is used when there is one; FLAG_ACTIVITY_NEW_TASK is then
            // needed to start an activity from a non-activity context.
            Context c=context.getApplicationContext();
            if(c!=null){
                context=c;
            }
            if(Tools.isAppRunning(context, "com.ixvarex.meetup")){
                //应该在后台加速启动
                boolean isExist = isExistMainActivity(context,MainActivity.class);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, isExist?MainActivity.class:LauncherActivity.class);
                context.startActivity(intent);
            }else{
                //应该需要开启主程序
                PackageManager packageManager = context.getPackageManager();
                // If no launch intent is found, setFlags throws and the catch below turns that
                // into a false return.
                Intent mainLaunchIntent = packageManager.getLaunchIntentForPackage("com.ixvarex.meetup");
                mainLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainLaunchIntent);
            }
            // True reports the click as handled; any exception skips this line and the method
            // returns false.
            return true;
        }catch (Exception e){
        }
        return false;

    }

    // 如果应用已启动首页，则直接通过启动器启动，否则需要设置一次跳转
    private boolean isExistMainActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        // If the class cannot be resolved, the task list is never read and the result stays false.
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the tasks returned here, at most ten, are compared with the resolved component
            // by their base activity.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);   //获取从栈顶开始往下查找的task
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
