// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: small text helpers.
package com.zalmevik.hitv.hicloud.util;

import java.util.Locale;

public class SDKUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The cloud's language id: "0" for Chinese, "1" for any other language. */
    public static String getLocaleLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? "0" : "1";
    }
}
