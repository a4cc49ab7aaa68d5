// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.plugin;

/**
 * The image plugin; the app's subclass supplies every step.
 */
public abstract class ImagePlugin implements IPluginModule {
}
