/*
 * Lists the supported contact services, each tying a numeric type id to an icon and a title string
 * resource. The id is matched against a stored contact's type, so the ids must stay as they are.
 * The title is looked up through UIHelper on each call.
 */
package com.zentafen.library.data;

import com.zentafen.library.R;
import com.zentafen.library.utils.UIHelper;

//联系方式类型. id 是 ProfileContactInfo 的 type, 不要随意修改
public enum ContactDataID {
    /**
     * Look up a stored type by getId, not by ordinal: the ordinals run 0 to 3 while the ids run 1
     * to 4.
     */
    ConfigConnectTypeFacebook(1, R.drawable.ic_contact_facebook, R.string.contact_type_facebook),
    ConfigConnectTypeWhatsapp(2, R.drawable.ic_contact_whatsapp, R.string.contact_type_whatsapp),
    ConfigConnectTypeInstagram(3, R.drawable.ic_contact_instagram, R.string.contact_type_instagram),
    ConfigConnectTypeLine(4, R.drawable.ic_contact_line, R.string.contact_type_line);

    private final int id;
    private final int iconResId;
    private final int titleResId;

    ContactDataID(int id, int iconResId, int titleResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }

    /**
     * The contact type stored with the user (ProfileContactInfo.getType()).
     */
    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The service's name, e.g. "Facebook".
     */
    public String getTitle() {
        // The title is resolved from the resource id on each call rather than stored.
        return UIHelper.getString(titleResId);
    }
}
