// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit;

public class InputBar {

    /**
     * Which controls the input bar shows.
     */
    public enum Style {
        STYLE_SWITCH_CONTAINER_EXTENSION
    }
}
