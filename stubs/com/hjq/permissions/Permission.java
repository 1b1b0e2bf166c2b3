// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: the older
// API's permission names.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }

    public static final class Group {
        public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

        private Group() {
        }
    }
}
