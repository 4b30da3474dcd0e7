/*
 * Shows a toast at once, short by default; the three-argument form takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.taltanix.daijia.driver.syyouyousjdaijia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
