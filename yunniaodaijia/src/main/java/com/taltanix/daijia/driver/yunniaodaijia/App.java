/*
 * Stores the Application object in a static field when onCreate runs, so me() returns null before
 * that, and opens the private preferences file named driver.
 */
package com.taltanix.daijia.driver.yunniaodaijia;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {

    private static App instance;

    public static App me() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("driver", MODE_PRIVATE);
    }
}
