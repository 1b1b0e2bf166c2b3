// Replacement for UTDID's StringUtils (com.ta.utdid2, ships only inside vendor SDKs): the empty-string check.
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
