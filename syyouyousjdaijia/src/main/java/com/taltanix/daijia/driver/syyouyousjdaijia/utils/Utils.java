/*
 * Relaunches the app from its launcher activity in a fresh task.
 */
package com.taltanix.daijia.driver.syyouyousjdaijia.utils;

import android.content.Context;
import android.content.Intent;

public class Utils {

    public static void restartApplication(Context context) {
        // This returns null when the package has no launcher activity, and the next line would
        // then throw NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
