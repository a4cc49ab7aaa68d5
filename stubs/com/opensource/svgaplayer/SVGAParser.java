// Stand-in for the SVGA player (JitPack only, not served): a plain stand-in for the parser; a cached file gives an entity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Finds animations in the player's file cache: cacheDir/svga/&lt;key&gt;.svga. The result is posted to
 * the main thread, as the library parses on a worker thread.
 */
public class SVGAParser {
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /**
     * A readable, non-empty cache file completes with its entity; anything else is an error.
     * playCallback and alias are not used here.
     */
    public void decodeFromSVGAFileCacheKey(String cacheKey, ParseCompletion callback, Object playCallback, String alias) {
        File file = new File(new File(context.getCacheDir(), "svga"), cacheKey + ".svga");
        boolean ok = file.canRead() && file.length() > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onComplete(new SVGAVideoEntity(file));
            else callback.onError();
        });
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
