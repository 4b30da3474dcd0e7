/*
 * A process-wide singleton that records activities as they register, letting callers finish all of
 * them together or only those whose class matches exactly.
 */
package com.taltanix.daijia.driver.yunniaodaijia;

import android.app.Activity;

import com.taltanix.daijia.driver.yunniaodaijia.view.WorkActivity;

import java.util.Iterator;
import java.util.Stack;

public class AppManager {

    private static final AppManager appManager = new AppManager();

    /**
     * Holds registrations in arrival order; entries leave only through the two finishing methods.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Emptying the stack after finishing means a repeated call does not finish those
        // activities again.
        activityStack.clear();
    }

    public void finishWaiting() {
        finishActivity(WorkActivity.class);
    }

    public void finishWorkCarLineBookingWork() {
        finishActivity(WorkActivity.class);
    }

    private void finishActivity(Class<? extends Activity> cls) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Uses exact class equality, so subclasses of cls stay open; iterator.remove is used
            // because removing from the stack directly inside the loop would throw
            // ConcurrentModificationException.
            if (activity.getClass() == cls) {
                activity.finish();
                iterator.remove();
            }
        }
    }
}
