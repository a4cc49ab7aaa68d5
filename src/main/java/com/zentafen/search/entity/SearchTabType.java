/*
 * Enumerates the search tabs, each pairing a numeric type code, a label read from string resources
 * and a drawable id for the tab's style. The labels are resolved once, when the enum class is
 * first initialized.
 */
package com.zentafen.search.entity;

import com.zentafen.library.utils.UIHelper;
import com.zentafen.search.R;

public enum SearchTabType {

    /**
     * 1：附近
     */
    Nearby(1, UIHelper.getString(R.string.lab_search_nearby), R.drawable.search_tab_nearby_style),


    /**
     * 2：热门
     */
    Popular(2, UIHelper.getString(R.string.lab_search_popular), R.drawable.search_tab_popular_style),

    /**
     * 3：最近在线
     **/
    Online(3, UIHelper.getString(R.string.lab_search_online), R.drawable.search_tab_online_style),

    /**
     * 4：VIP
     */
    Vip(4, UIHelper.getString(R.string.lab_search_vip), R.drawable.search_tab_vip_style),

    /**
     * Code 0, with a null label and drawable 0; the fragment's tab-event handler treats it as
     * matching every tab.
     */
    All(0, null, 0);

    private int type;
    private String value;
    private int leftResId;

    SearchTabType(int type, String value, int leftResId) {
        this.type = type;
        this.value = value;
        this.leftResId = leftResId;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getLeftResId() {
        return leftResId;
    }

}
