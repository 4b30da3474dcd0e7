/*
 * Resolves a string resource id to text through the context's resources.
 */
package com.taltanix.daijia.driver.yunniaodaijia.utils;

import android.content.Context;

public class StringUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
