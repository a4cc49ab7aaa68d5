// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.picture.engine;

/**
 * The picker's image loader; the stand-in's picker is the system one, which loads its own.
 */
public class GlideKitImageEngine {
    private static final GlideKitImageEngine INSTANCE = new GlideKitImageEngine();

    public static GlideKitImageEngine getInstance() {
        return INSTANCE;
    }
}
