/*
 * Resolves cache, file and log paths for the app, preferring external storage and falling back to
 * internal storage. It also builds media file names by taking the MD5 of the current time,
 * formatted to the second. Every path method reads App.mContext, so that context must be set
 * before any of them is called.
 */
package com.zentafen.library.utils;

import android.os.Environment;

import com.zentafen.library.application.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDCard {

	/**
	 * Returns true when external storage is mounted, and also when it is not mounted but reported
	 * as non-removable.
	 */
	private static boolean SDCardExist() {
		//判断手机是否有SD卡。
		boolean isSDCardExist = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			isSDCardExist = true;
		} else
			isSDCardExist = !Environment.isExternalStorageRemovable();
		return isSDCardExist;
	}

	public static String getCachePath() {
		String cachePath = "";
		if (SDCardExist()) {
			File cacheDir = App.mContext.getExternalCacheDir();
			// getExternalCacheDir can return null even when the check passes, so internal cache is
			// the fallback.
			cachePath = cacheDir != null ? cacheDir.getAbsolutePath() : App.mContext.getCacheDir().getAbsolutePath();
		} else {
			cachePath = App.mContext.getCacheDir().getAbsolutePath();
		}
		return cachePath;
	}

	public static String getInternalFilePath() {
		return App.mContext.getFilesDir().getAbsolutePath();
	}

	public static String getFilePath(String name) {
		String path = "";
		File filePath;
		if (SDCardExist()) {
			// The name becomes a subdirectory type; when the external directory is null the
			// fallback is the internal files root, which drops that subdirectory.
			filePath = App.mContext.getExternalFilesDir(name);
			if (filePath != null) {
				path = filePath.getAbsolutePath();
			} else {
				path = App.mContext.getFilesDir().getAbsolutePath();
			}
		} else {
			path = App.mContext.getFilesDir().getAbsolutePath();
		}
		return path;
	}

	public static String getImageName() {
		// Calls made within the same second format to the same text and so return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
		return Tools.md5(dateFormat.format(new Date())) + ".jpg";
	}

	public static String getVideoName() {
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
		return Tools.md5(dateFormat.format(new Date())) + ".mp4";
	}

	public static String rtcLogFilePath() {
		// Through getFilePath, the log goes into the documents directory, or into the internal
		// files root if external storage is unavailable.
		File file = new File(getFilePath(Environment.DIRECTORY_DOCUMENTS), "agora-rtc.log");
		return file.getAbsolutePath();
	}

	public static String rtmLogFilePath() {
		File file = new File(getFilePath(Environment.DIRECTORY_DOCUMENTS), "agora-rtm.log");
		return file.getAbsolutePath();
	}

	public static String alivecLogFilePath() {
		File file = new File(getFilePath(Environment.DIRECTORY_DOCUMENTS), "alivc-video.log");
		return file.getAbsolutePath();
	}

}
