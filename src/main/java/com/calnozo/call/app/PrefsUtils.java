package com.calnozo.call.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * SharedPreferences by file name; getDefault() is the app's own settings file. put* writes in the
 * background (apply), put*2 and clear2 write at once (commit), for values read right after.
 */
public class PrefsUtils {

    private final SharedPreferences preferences;

    private PrefsUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefsUtils getDefault() {
        return getInstance(Utils.getApp().getPackageName() + "_preferences");
    }

    public static PrefsUtils getInstance(String name) {
        return new PrefsUtils(Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean putBoolean2(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean putInt2(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean clear2() {
        return preferences.edit().clear().commit();
    }
}
