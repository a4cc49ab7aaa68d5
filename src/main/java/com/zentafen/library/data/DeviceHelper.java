package com.zentafen.library.data;

import com.zentafen.library.utils.Tools;

/**
 * Keeps the device id used for visitor login, in the app's data preferences.
 */
public class DeviceHelper {
    private static final String KEY = "userDeviceId";

    /**
     * Null until one is stored.
     */
    public String getUserDeviceId() {
        return Tools.getDataParam(KEY);
    }

    public void insertUserDeviceId(String id) {
        Tools.updateDataSp(KEY, id);
    }
}
