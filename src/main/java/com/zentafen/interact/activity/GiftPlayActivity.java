/*
 * Shows a full-window screen that can't be dismissed, which plays one SVGA gift animation named by
 * the "svgaName" intent extra and closes itself when playback ends. initViews decodes the
 * animation from the parser's file cache and starts it. The SVGA callback's onFinished closes the
 * screen through the base class back handling, because this class's own onBackPressed does
 * nothing. If decoding fails, recacheGiftFile deletes the matching cached file and starts
 * downloading it again, and the screen finishes at once.
 */
package com.zentafen.interact.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.interact.R;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.manager.GiftsManager;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@Route(path = "/interact/GiftPlayActivity")
public class GiftPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_gift_play);

        activityDialogStyle();

        return true;
    }

    /**
     * Window stretched to full width and height and centred; touches outside it do not finish the
     * screen.
     */
    private void activityDialogStyle(){
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);

        this.setFinishOnTouchOutside(false);
    }

    /**
     * Left empty so the back key cannot interrupt playback; onFinished calls super.onBackPressed
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initViews() {
        SVGAImageView svgaImageView = super.findViewById(R.id.activity_gift_play_svg_iv);
        String svgaName = super.getIntent().getStringExtra("svgaName");
        SVGAParser parser = new SVGAParser(this);
        parser.decodeFromSVGAFileCacheKey(svgaName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                // Deleting and re-fetching the file before finishing lets a later open with the
                // same name decode the fresh copy rather than fail again.
                recacheGiftFile(svgaName);

                GiftPlayActivity.this.finish();
            }
        },null,null);

        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                GiftPlayActivity.super.onBackPressed();
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });
    }

    private void recacheGiftFile(String svgaName){
        // Walks the gift list from GiftsManager and acts only on the first gift whose computed
        // cache file name contains svgaName. Nothing happens when the list is null or empty or no
        // name matches.
        PageDates<GiftInfo> pageDates = GiftsManager.Instance().getPageDateGifts();
        if(pageDates != null && pageDates.getDataList().size() > 0) {
            for (GiftInfo giftInfo : pageDates.getDataList()) {
                File file = getGiftFile(giftInfo.getSvgaUrl());
                if(file.getName().contains(svgaName)) {
                    if(file.exists()) {
                        file.delete();
                    }

                    AsyncGiftCache giftCache =
                            new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                                @Override
                                public void onPostExecute(File result) {
                                    UIHelper.log("缓存礼物文件完成!");
                                }
                            });

                    // The download runs on the shared thread pool, and its listener only logs when
                    // it completes.
                    giftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{giftInfo.getSvgaUrl()});
                    break;
                }
            }
        }
    }

    private File getGiftFile(String url){
        // Cache path is <cacheDir>/svga/<md5 of url><extension>, with the extension taken from the
        // last '.' and including the dot; e.g. a url ending in "/rose.svga" yields md5(url) +
        // ".svga". A url without any '.' makes substring(-1) throw.
        String md5Name = Tools.md5(url);
        String ext = url.substring(url.lastIndexOf("."));
        String cacheDir = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(cacheDir, "/svga/");
        File file = new File(dir, md5Name + ext);

        return file;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }
}
