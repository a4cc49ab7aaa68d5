// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.sight;

import io.rong.imkit.IExtensionModule;

/**
 * The short-video module; the app's subclass supplies every step.
 */
public abstract class SightExtensionModule implements IExtensionModule {
}
