/*
 * Stores strings in a private SharedPreferences file, each value encrypted with AESCipher, and
 * decrypts them on read. The key is never stored: every call recomputes it from the package name
 * and ANDROID_ID.
 */
package test.liruimin.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * SharedPreferences whose values are kept AES-encrypted (AESCipher) under a key made from the
 * package name and the device's ANDROID_ID.
 */
public class SecurePreferencesUtil {

    private static final String PREFS_NAME = "secure_prefs";

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, AESCipher.aesEncrypt(value, password(context))).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        String stored = prefs(context).getString(key, null);
        // A missing key returns defValue without any decryption.
        if (stored == null) {
            return defValue;
        }
        String value = AESCipher.aesDecrypt(stored, password(context));
        // A null or empty decryption result also falls back to defValue.
        return StringUtils.isEmpty(value) ? defValue : value;
    }

    public static void clearData(Context context) {
        // Removes all entries of the secure_prefs file at once; apply writes to disk
        // asynchronously.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 16 hex characters of the MD5 of package name and ANDROID_ID: a 128-bit AES key. */
    private static String password(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((context.getPackageName() + androidId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Only the first 8 of the 16 MD5 digest bytes are used. Each byte becomes two
            // lowercase hex characters through %02x, e.g. 0x0a gives "0a".
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions from the MD5 lookup and the UTF-8 encoding, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }
}
