// Stand-in for the BPM server's plugin SDK: the SDK's build and language strings.
package com.inubit.ibis.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IBISUtilsHandler {

    private static ResourceBundle bundle;

    private IBISUtilsHandler() {
    }

    /**
     * @return the string under key, or "" when the SDK has none
     */
    public static synchronized String getLangString(String key) {
        try {
            if (bundle == null) {
                bundle = ResourceBundle.getBundle("com.inubit.ibis.utils.ibis");
            }
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return "";
        }
    }
}
