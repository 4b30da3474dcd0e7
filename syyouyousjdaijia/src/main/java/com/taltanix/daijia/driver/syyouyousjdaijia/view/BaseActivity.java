/*
 * Shared base for the app's screens: each registers itself with AppManager on create and, while
 * started, listens for eight broadcast actions that only senders holding the package's BROADCAST
 * permission can deliver. The receivers react with dialogs or toasts, toggle WorkActivity's banner
 * and notice mark, log out, close screens or exit the process. They are built and registered in
 * onStart and unregistered in onStop, so a stopped screen ignores them all. It also provides a
 * loading dialog, a translucent status bar setup and a GPS and Wi-Fi check that can send the user
 * to location settings.
 */
package com.taltanix.daijia.driver.syyouyousjdaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltanix.daijia.driver.syyouyousjdaijia.App;
import com.taltanix.daijia.driver.syyouyousjdaijia.AppManager;
import com.taltanix.daijia.driver.syyouyousjdaijia.DriverApp;
import com.taltanix.daijia.driver.syyouyousjdaijia.R;
import com.taltanix.daijia.driver.syyouyousjdaijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.syyouyousjdaijia.utils.StringUtils;
import com.taltanix.daijia.driver.syyouyousjdaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.syyouyousjdaijia.utils.Utils;
import com.taltanix.daijia.driver.syyouyousjdaijia.widget.ProgressHUD;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Actions for the broadcasts handled below; the token-expiry action has no constant here and
     * is matched only by the literal in onStart.
     */
    public static final String RECONNECTED_GETUI = "com.taltanix.daijia.driver.syyouyousjdaijia.view.RECONNECTED_GETUI";
    public static final String RECONNECTED_NET = "com.taltanix.daijia.driver.syyouyousjdaijia.view.RECONNECTED_NET";
    public static final String NEW_NOTICE = "com.taltanix.daijia.driver.syyouyousjdaijia.view.NEW_NOTICE";
    public static final String FORCE_OFFLINE = "com.taltanix.daijia.driver.syyouyousjdaijia.view.FORCE_OFFLINE";
    public static final String LOSE_WORKCAR = "com.taltanix.daijia.driver.syyouyousjdaijia.view.LOSE_WORKCAR";
    public static final String GET_WORKCAR = "com.taltanix.daijia.driver.syyouyousjdaijia.view.GET_WORKCAR";
    public static final String HAVE_ORDER_PAY = "com.taltanix.daijia.driver.syyouyousjdaijia.view.HAVE_ORDER_PAY";
    public static final String LOC_FAILED = "com.taltanix.daijia.driver.syyouyousjdaijia.view.LOC_FAILED";

    /**
     * Only the latest dialog from showLoading; hideLoading and onStop dismiss just this one.
     */
    protected ProgressHUD progressHUD;
    /**
     * Each receiver is rebuilt in every onStart and unregistered in onStop; the fields keep their
     * objects after a stop, but those objects are no longer registered.
     */
    protected GetuiBroadcastReceiver getuiBroadcastReceiver;
    protected NetBroadcastReceiver netBroadcastReceiver;
    protected TokenOutDateReceiver tokenOutDateReceiver;
    protected NewNoticeReceiver noticeReceiver;
    protected ForceOfflineReceiver offlineReceiver;
    protected LoseWorkcarReceiver loseWorkcarReceiver;
    protected GetWorkReceiver getWorkReceiver;
    protected LocFailReceiver locFailReceiver;

    /**
     * Set while the no-network dialog is open so at most one is shown; cleared when it is
     * cancelled or OK is pressed.
     */
    private boolean show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets AppManager finish this screen on logout, forced exit or the work-car
        // broadcasts.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every receiver takes broadcasts only from senders that hold this package-named
        // permission; a broadcast from a sender without it is not delivered.
        String permission = getPackageName() + ".permission.BROADCAST";
        getuiBroadcastReceiver = new GetuiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(RECONNECTED_GETUI);
        // The null scheduler makes onReceive run on the main thread, which the dialogs and view
        // changes in the receivers need.
        registerReceiver(getuiBroadcastReceiver, intentFilter, permission, null);
        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter netFilter = new IntentFilter(RECONNECTED_NET);
        registerReceiver(netBroadcastReceiver, netFilter, permission, null);
        tokenOutDateReceiver = new TokenOutDateReceiver();
        // Senders must use this exact literal, since there is no constant for this action in the
        // class.
        IntentFilter tokenFilter = new IntentFilter("com.taltanix.daijia.driver.syyouyousjdaijia.location.TOKEN_OUT_DATE");
        registerReceiver(tokenOutDateReceiver, tokenFilter, permission, null);
        noticeReceiver = new NewNoticeReceiver();
        IntentFilter noticeFilter = new IntentFilter(NEW_NOTICE);
        registerReceiver(noticeReceiver, noticeFilter, permission, null);
        offlineReceiver = new ForceOfflineReceiver();
        IntentFilter offlineFilter = new IntentFilter(FORCE_OFFLINE);
        registerReceiver(offlineReceiver, offlineFilter, permission, null);
        loseWorkcarReceiver = new LoseWorkcarReceiver();
        IntentFilter loseWorkFilter = new IntentFilter(LOSE_WORKCAR);
        registerReceiver(loseWorkcarReceiver, loseWorkFilter, permission, null);
        getWorkReceiver = new GetWorkReceiver();
        IntentFilter getWorkFilter = new IntentFilter(GET_WORKCAR);
        registerReceiver(getWorkReceiver, getWorkFilter, permission, null);
        locFailReceiver = new LocFailReceiver();
        IntentFilter locFailedFilter = new IntentFilter(LOC_FAILED);
        registerReceiver(locFailReceiver, locFailedFilter, permission, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Must unregister exactly the eight receivers onStart registered: unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered, so the two
        // methods have to stay paired.
        unregisterReceiver(getuiBroadcastReceiver);
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(offlineReceiver);
        unregisterReceiver(loseWorkcarReceiver);
        unregisterReceiver(getWorkReceiver);
        unregisterReceiver(locFailReceiver);
        super.onStop();
        // Dismisses a loading dialog still showing so it does not stay up after the screen stops.
        hideLoading();
    }

    /**
     * Shows the wait text in a new ProgressHUD; cancelable decides whether back closes it, and no
     * cancel callback is attached.
     */
    public void showLoading(boolean cancelable) {
        progressHUD = ProgressHUD.show(this,
                StringUtils.getString(this, R.string.wait), false, cancelable,
                null);
    }

    public void hideLoading() {
        // progressHUD is null before the first showLoading; the isShowing check skips a dialog
        // already closed with back.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // On API 21 and later the status bar turns translucent, and the content frame's first
        // child gets fitsSystemWindows so it is padded below the bar instead of drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Needs setContentView to have run; before that the content frame has no child and
            // only the window flag is applied.
            View childView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, true);
            }
        }

    }

    /**
     * A missing GPS provider or Wi-Fi being off only raises long toasts and does not change the
     * result; false is returned only when GPS is switched off, after the prompt dialog is shown.
     * Example: GPS present and on with Wi-Fi off gives one toast, no dialog, and true.
     */
    protected boolean checkGps() {
        boolean isOk = true;
        if (!PhoneFunc.hasGps(this)) {
            ToastUtil.showMessage(this,
                    getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        if (!PhoneFunc.checkWifi(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }
        if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getResources().getString(R.string.hint));
            builder.setMessage(getResources().getString(R.string.please_open_gps));
            // The OK button is set as the dialog's negative button.
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // GPS is checked again when OK is tapped, since the user may have switched it
                    // on while the dialog was open.
                    if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
                        try {
                            // On a device whose manufacturer is ZTE, only a toast is shown and the
                            // settings screen is not opened.
                            if("ZTE".equalsIgnoreCase(Build.MANUFACTURER)){
                                ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                            }else{
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        } catch (Exception ex) {
                            // If starting the settings screen throws, for example because no
                            // activity handles the intent, the same toast is shown instead.
                            ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
            isOk = false;
        }
        return isOk;
    }

    /**
     * Has the View-argument form of an onClick handler; it only finishes this screen.
     */
    public void backAction(View v) {
        finish();
    }

    /**
     * Offers to restart the app after the push reconnection broadcast: OK relaunches the launcher
     * activity in a cleared task, and Cancel only closes the dialog.
     */
    class GetuiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is built with the receiving context rather than the activity, so that
            // context needs an AppCompat theme for the support AlertDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The restart starts a new cleared task; this screen is not finished here.
                    Utils.restartApplication(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);

            builder.show();
        }

    }


    /**
     * Reports network loss and recovery from the int extra flag: 0, also the default when the
     * extra is absent, means lost; any other value means restored.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            // Only a loss broadcast that arrives with no dialog open shows one; a restore
            // broadcast does not close an open dialog.
            if (!show) {
                if (flag == 0) {
                    // Set before the dialog is built so a loss broadcast arriving while it is open
                    // is ignored.
                    show = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.no_net));
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Reset on cancel as well, or no later loss would ever show a dialog
                            // again.
                            show = false;
                        }
                    });
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            show = false;
                        }
                    }).show();
                }
            }
            // The WorkActivity banner is updated on every broadcast, even when no dialog was
            // shown: flag 0 shows it, and flag 1, for example, hides it.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity ac = (WorkActivity) BaseActivity.this;
                if (flag == 0) {
                    ac.showNoInternet();
                } else {
                    ac.showInternetReconned();
                }
            }
        }
    }

    /**
     * Logs the driver out: clearing isLogin makes LoginActivity show its form instead of skipping
     * ahead, then every tracked screen is finished and LoginActivity is started.
     */
    class TokenOutDateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, getResources().getString(R.string.login_out_date));
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // LoginActivity reads false.
            SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            // Starting LoginActivity still works from this activity after this call, since finish
            // only marks it to close.
            AppManager.getAppManager().finishAllActivity();
            Intent toLogin = new Intent();
            toLogin.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(toLogin);
        }

    }

    /**
     * Only a WorkActivity reacts, by showing its new-notice mark; other screens ignore the
     * broadcast.
     */
    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this instanceof WorkActivity) {
                ((WorkActivity) BaseActivity.this).refreshNotice();
            }
        }
    }


    /**
     * The widget update is sent first because exit kills the process and nothing runs after it.
     */
    class ForceOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DriverApp.getInstance().sendAppWidgetBroadcast();
            DriverApp.getInstance().exit();
        }
    }


    /**
     * Closes every tracked WorkActivity, including this screen when it is one.
     */
    class LoseWorkcarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager.getAppManager().finishWaiting();
        }
    }

    /**
     * Like LoseWorkcarReceiver, this closes every tracked WorkActivity through AppManager.
     */
    class GetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager.getAppManager().finishWorkCarLineBookingWork();
        }
    }


    /**
     * Toasts the location-failure text using the receiving context.
     */
    class LocFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context,context.getString(R.string.lc_failed));
        }
    }


}
