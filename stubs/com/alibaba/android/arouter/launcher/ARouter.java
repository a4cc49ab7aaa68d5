// Stand-in for ARouter (the served one needs support-v4 and a dex scan): paths to activities and fragments, members the app calls only.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;

/**
 * Builds postcards and carries them out: an activity is started with the extras, a Fragment is
 * created with the extras as its arguments.
 */
public class ARouter {
    private static final ARouter instance = new ARouter();
    private static Application application;
    /** The activity last resumed and not yet destroyed; activities are started from it. */
    private static Activity current;

    public static ARouter getInstance() {
        return instance;
    }

    /**
     * Keeps the application for starting activities when no activity is in front.
     */
    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current == activity) {
                    current = null;
                }
            }
        });
    }

    public void destroy() {
        current = null;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * requestCode below 0 starts the activity without asking for a result.
     */
    public Object navigation(Activity from, Postcard postcard, int requestCode) {
        LogisticsCenter.completion(postcard);
        Class<?> destination = postcard.getDestination();
        if (destination == null) {
            return null;
        }
        if (Fragment.class.isAssignableFrom(destination)) {
            try {
                Fragment fragment = (Fragment) destination.getConstructor().newInstance();
                fragment.setArguments(postcard.getExtras());
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Context context = from != null ? from : current != null ? current : application;
        Intent intent = new Intent(context, destination);
        intent.putExtras(postcard.getExtras());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Runnable start = () -> {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
        return null;
    }
}
