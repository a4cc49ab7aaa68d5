/*
 * Describes one file to download: its url, a name used in logs, a cache folder and a cache file
 * name. It can be passed between components as a Parcelable. The four values are fixed by a
 * constructor, and the class has no setters.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file for CacheDataService to fetch: the url, a name for logs, the cache folder (fileName)
 * and the file name in it (cacheName, the url suffix is added).
 */
public class DownLoadInfo implements Parcelable {
    private String targetUrl;
    private String targetName;
    private String fileName;
    private String cacheName;

    public DownLoadInfo(String targetUrl, String targetName, String fileName, String cacheName) {
        this.targetUrl = targetUrl;
        this.targetName = targetName;
        this.fileName = fileName;
        this.cacheName = cacheName;
    }

    /**
     * Used by CREATOR. It reads targetUrl, targetName, fileName and cacheName in the order
     * writeToParcel writes them, so a new field must go in the same place in both methods.
     */
    public DownLoadInfo(Parcel in) {
        targetUrl = in.readString();
        targetName = in.readString();
        fileName = in.readString();
        cacheName = in.readString();
    }

    /**
     * Android rebuilds objects from a parcel through this public static field, which must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<DownLoadInfo> CREATOR = new Parcelable.Creator<DownLoadInfo>() {
        @Override
        public DownLoadInfo createFromParcel(Parcel in) {
            return new DownLoadInfo(in);
        }

        @Override
        public DownLoadInfo[] newArray(int size) {
            return new DownLoadInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetUrl);
        dest.writeString(targetName);
        dest.writeString(fileName);
        dest.writeString(cacheName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCacheName() {
        return cacheName;
    }
}
