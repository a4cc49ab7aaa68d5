// Stand-in for ARouter (the served one needs support-v4 and a dex scan): a route request with its extras.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * A path, the extras handed to the destination, and the destination class once resolved.
 */
public class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();
    private Class<?> destination;

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public Postcard with(Bundle bundle) {
        extras.putAll(bundle);
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * Starts the activity, or returns a new Fragment with the extras as arguments; null when the
     * path has no destination.
     */
    public Object navigation() {
        return ARouter.getInstance().navigation(null, this, -1);
    }

    /**
     * Starts the activity for a result from the given activity.
     */
    public void navigation(Activity activity, int requestCode) {
        ARouter.getInstance().navigation(activity, this, requestCode);
    }
}
