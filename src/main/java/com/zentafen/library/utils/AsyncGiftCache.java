/*
 * Downloads a gift animation file into an "svga" folder under the app cache directory, or reuses
 * the copy already there, then either passes the file to a listener or plays it. The folder is
 * created in onPreExecute on the main thread. doInBackground then maps the URL to an md5-named
 * file and streams the download into it. The constructor used decides the route in onPostExecute:
 * the listener constructor leaves giftInfo null, and the GiftInfo constructor leaves the listener
 * null, so the file goes to GiftPlayUtils.
 */
package com.zentafen.library.utils;

import android.os.AsyncTask;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载礼物到本地缓存并播放
 */
public class AsyncGiftCache extends AsyncTask<String, Integer, File> {

    private OnGiftCacheListener onGiftCacheListener;
    private GiftInfo giftInfo;

    public AsyncGiftCache(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public AsyncGiftCache(OnGiftCacheListener onGiftCacheListener) {
        super();
        this.onGiftCacheListener = onGiftCacheListener;
    }

    @Override
    protected void onPreExecute() {
        //判断缓存目录是否存在
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File mediaCachePath = new File(cachePath,"/svga/");
        if (!mediaCachePath.exists()) {
            mediaCachePath.mkdirs();
        }
        super.onPreExecute();
    }

    private File getGiftFile(String url){
        //将连接md5
        String md5Path = Tools.md5(url);
        //连接补充后缀
        String suffix = url.substring(url.lastIndexOf("."));
        //缓存路径
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File mediaCachePath = new File(cachePath,"/svga/");
        //拼接缓存本地文件
        return new File(mediaCachePath,md5Path+suffix);
    }

    @Override
    protected File doInBackground(String... strings) {
        File svgaFile = getGiftFile(strings[0]);
        // A cache hit skips the network completely, and the check is on existence only.
        if(svgaFile.exists()) {
            //本地已经存在
            return svgaFile;
        }
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            // A non-200 response returns null before any file is created; the finally block still
            // disconnects.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                //连接到文件
                is = connection.getInputStream();
                os = new FileOutputStream(svgaFile);
                int count = 0;
                byte[] buffer = new byte[4096];
                while ((count = is.read(buffer)) != -1){
                    os.write(buffer,0,count);
                }
                //关闭失败时视为下载失败
                is.close();
                os.close();
                return svgaFile;
            }else return null;
        }catch (Exception e){
            // A non-null os means the file was already opened for writing, so only then is there a
            // partial file to delete.
            if (os != null) {
                //删除未写完的文件
                svgaFile.delete();
            }
            return null;
        }finally {
            // Exceptions here are swallowed so that they cannot replace the value already
            // returned; on success both streams are closed a second time.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }catch (Exception e){}
        }
    }

    /**
     * Runs on the main thread; a null file from a failed download is passed on unchanged to either
     * receiver.
     */
    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (onGiftCacheListener != null) {
            onGiftCacheListener.onPostExecute(file);
        } else {
            GiftPlayUtils.giftPlay(file, giftInfo);
        }
    }

    /**
     * Receives the cached or downloaded file, or null when the download failed.
     */
    public interface OnGiftCacheListener {
        void onPostExecute(File file);
    }
}
