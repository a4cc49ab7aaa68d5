package com.zentafen.library;

/**
 * Build switches of the library: encrypted request bodies, the global (overseas) dictionaries and
 * the RongCloud chat kit.
 */
public final class BuildConfig {
    public static final boolean ALLOW_ENCRYPTION = false;
    public static final boolean ALLOW_GLOBAL = true;
    public static final boolean ALLOW_RONG = true;
}
