/*
 * Immutable row model for the dial search results that, when clicked, offers to create a contact
 * or send an SMS for a number; the list adapter picks its layout through getItemType.
 */
package test.liruimin.utils.dial;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 搜索结果中「新建联系人」「发送短信」对应的点击操作行。
 */
public class DialSearchActionEntity implements MultiItemEntity {
    public static final int ITEM_TYPE = 3;

    /**
     * Values expected in action; the constructor stores any int without checking it against these
     * two.
     */
    public static final int ACTION_NEW_CONTACT = 1;
    public static final int ACTION_SEND_SMS = 2;

    private final int action;
    private final String phoneNumber;
    private final String title;

    public DialSearchActionEntity(int action, String phoneNumber, String title) {
        this.action = action;
        // Null phone number or title is stored as an empty string, so the getters never return
        // null.
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        this.title = title == null ? "" : title;
    }

    public int getAction() {
        return action;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTitle() {
        return title;
    }
}
