/*
 * Extends App with two process-level actions: one asks this package's widgets to update, the other
 * closes every tracked activity and then kills the process.
 */
package com.taltanix.daijia.driver.yunniaodaijia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Process;

public class DriverApp extends App {

    public static DriverApp getInstance() {
        // Throws ClassCastException when the running Application is not a DriverApp.
        return (DriverApp) me();
    }

    public void sendAppWidgetBroadcast() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void exit() {
        AppManager.getAppManager().finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
