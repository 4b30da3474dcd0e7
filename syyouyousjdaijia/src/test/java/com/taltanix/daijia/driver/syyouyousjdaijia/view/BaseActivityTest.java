/*
 * Robolectric tests that drive real activities through their lifecycle and deliver broadcasts
 * through the application, checking every BaseActivity reaction: dialogs, toasts, started intents,
 * preference changes, finished screens and the killed process. Helpers send a broadcast and idle
 * the main looper so receivers have run before assertions, fetch the newest dialog while checking
 * its message, and click dialog buttons. Screens built with setup() pass through create, start and
 * resume, so their receivers are registered.
 */
package com.taltanix.daijia.driver.syyouyousjdaijia.view;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.driver.syyouyousjdaijia.App;
import com.taltanix.daijia.driver.syyouyousjdaijia.R;
import com.taltanix.daijia.driver.syyouyousjdaijia.widget.ProgressHUD;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Sends the broadcasts and resolves the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the returned screen has its receivers registered.
     */
    private WorkActivity work() {
        return Robolectric.buildActivity(WorkActivity.class).setup().get();
    }

    /**
     * Idling the main looper delivers the broadcast and runs every receiver before the caller
     * asserts; only started screens hear it.
     */
    private void send(String action, int flag) {
        app.sendBroadcast(new Intent(action).putExtra("flag", flag));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserting the message first makes a test fail if some other dialog is the newest one.
     */
    private AlertDialog alert(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), text(dialog, android.R.id.message));
        return dialog;
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so work posted by the button handler has finished.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherLogsInToWorkAndSkipsLoginOnceLoggedIn() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.login).performClick();
        assertEquals(WorkActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing() && App.me().getSharedPreferences().getBoolean("isLogin", false));

        // Only create() is run: with the flag already stored, onCreate starts WorkActivity and
        // finishes before any layout is set.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).create().get();
        assertEquals(WorkActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loadingShowsWaitAndIsDismissedByCancelHideAndStop() {
        ActivityController<WorkActivity> controller = Robolectric.buildActivity(WorkActivity.class).setup();
        WorkActivity activity = controller.get();
        activity.showLoading(true);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof ProgressHUD && hud.isShowing());
        assertEquals(app.getString(R.string.wait), text(hud, R.id.message));
        // Back cancels the dialog because showLoading(true) made it cancelable.
        hud.onBackPressed();
        assertFalse(hud.isShowing());

        activity.showLoading(false);
        hud = ShadowDialog.getLatestDialog();
        hud.onBackPressed();
        // With cancelable false, back leaves the dialog showing, so hideLoading has to close it.
        assertTrue(hud.isShowing());
        activity.hideLoading();
        assertFalse(hud.isShowing());

        activity.showLoading(false);
        // The stop runs hideLoading, which dismisses the dialog still showing.
        controller.pause().stop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stateBarIsTranslucentAndContentFitsBelowIt() {
        WorkActivity activity = work();
        // WorkActivity.onCreate called setStateBar after setContentView, so both the window flag
        // and the child's fitsSystemWindows are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
    }

    @Test
    public void checkGpsAsksToOpenGpsAndWarnsOfMissingGpsAndWifi() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        WorkActivity activity = work();
        // With GPS present and on, no dialog is shown and the check passes.
        assertTrue(activity.checkGps());

        // With GPS off, the check returns false, and the OK button, set as negative, opens
        // location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(activity.checkGps());
        click(alert(R.string.please_open_gps), BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // For a ZTE manufacturer, tapping OK starts nothing and shows the toast instead.
        ShadowBuild.setManufacturer("ZTE");
        activity.checkGps();
        click(alert(R.string.please_open_gps), BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.please_open_gps), toast());
        ShadowBuild.setManufacturer("other");
        // checkActivities(true) makes startActivity throw when no activity matches, which drives
        // the catch branch's toast; that one and the ZTE toast give a count of two.
        shadowOf(app).checkActivities(true);
        activity.checkGps();
        click(alert(R.string.please_open_gps), BUTTON_NEGATIVE);
        assertEquals(2, ShadowToast.shownToastCount());

        // With the GPS provider removed, the no-GPS toast is the latest; disabling Wi-Fi next
        // makes the closed-Wi-Fi toast the latest, since that check runs after the provider check.
        shadowOf(location).removeProvider(LocationManager.GPS_PROVIDER);
        activity.checkGps();
        assertEquals(app.getString(R.string.no_gps), toast());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        activity.checkGps();
        assertEquals(app.getString(R.string.closed_wifi), toast());
    }

    @Test
    public void backActionClosesTheScreen() {
        WorkActivity activity = work();
        activity.backAction(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getuiReconnectedAsksToRestartTheApp() {
        WorkActivity activity = work();
        // Robolectric hands the receiver the base context
        app.getBaseContext().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        // Cancel must close the dialog without starting anything; OK must then start the launcher
        // activity with both new-task and clear-task flags.
        send(BaseActivity.RECONNECTED_GETUI, 0);
        AlertDialog dialog = alert(R.string.yi_chang);
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        send(BaseActivity.RECONNECTED_GETUI, 0);
        click(alert(R.string.yi_chang), BUTTON_POSITIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags checks that each is set, while other flags may also be present.
        assertEquals(newTask, restart.getFlags() & newTask);
    }

    @Test
    public void lostNetworkShowsOneDialogAndTheNoInternetBar() {
        View bar = work().findViewById(R.id.no_internet);
        send(BaseActivity.RECONNECTED_NET, 0);
        AlertDialog dialog = alert(R.string.no_net);
        assertEquals(View.VISIBLE, bar.getVisibility());
        send(BaseActivity.RECONNECTED_NET, 0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        send(BaseActivity.RECONNECTED_NET, 1);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tokenOutOfDateLogsOutAndFinishesEveryRegisteredScreen() {
        App.me().getSharedPreferences().edit().putBoolean("isLogin", true).apply();
        WorkActivity first = work();
        WorkActivity second = work();
        send("com.taltanix.daijia.driver.syyouyousjdaijia.location.TOKEN_OUT_DATE", 0);
        assertEquals(app.getString(R.string.login_out_date), toast());
        assertFalse(App.me().getSharedPreferences().getBoolean("isLogin", true));
        assertTrue(first.isFinishing() && second.isFinishing());
        Intent toLogin = shadowOf(second).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
    }

    @Test
    public void newNoticeShowsTheMark() {
        View mark = work().findViewById(R.id.new_notice);
        assertEquals(View.GONE, mark.getVisibility());
        send(BaseActivity.NEW_NOTICE, 0);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void forceOfflineUpdatesWidgetsFinishesScreensAndKillsTheProcess() throws Exception {
        WorkActivity activity = work();
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("other.app", 0).sendBroadcast(new Intent(BaseActivity.FORCE_OFFLINE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        send(BaseActivity.FORCE_OFFLINE, 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent widget = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(app.getPackageName(), widget.getPackage());
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void losingOrGettingAWorkCarClosesTheWorkScreen() {
        WorkActivity lost = work();
        send(BaseActivity.LOSE_WORKCAR, 0);
        assertTrue(lost.isFinishing());
        WorkActivity got = work();
        send(BaseActivity.GET_WORKCAR, 0);
        assertTrue(got.isFinishing());
    }

    @Test
    public void locationFailureToasts() {
        // Only a started screen is needed for its receiver to toast the failure text.
        work();
        send(BaseActivity.LOC_FAILED, 0);
        assertEquals(app.getString(R.string.lc_failed), toast());
    }

    @Test
    public void stoppedScreenHearsNothing() {
        WorkActivity activity = Robolectric.buildActivity(WorkActivity.class).setup().pause().stop().get();
        send(BaseActivity.NEW_NOTICE, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.new_notice).getVisibility());
    }
}
