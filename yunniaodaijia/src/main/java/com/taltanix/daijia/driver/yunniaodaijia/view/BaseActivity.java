/*
 * Base class for the app's screens: it registers itself with AppManager on create, listens for
 * eight app-wide broadcast actions while started, and offers helpers for a loading dialog, a
 * translucent status bar and a GPS check. Receivers are created and registered in onStart and
 * unregistered in onStop, so only a screen between those two callbacks reacts, and each
 * registration demands the package's own ".permission.BROADCAST" from the sender. Reactions range
 * from dialogs and toasts to logging out, finishing screens through AppManager, or exiting through
 * DriverApp. Two receivers call into WorkActivity, and only when the current screen is one.
 */
package com.taltanix.daijia.driver.yunniaodaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltanix.daijia.driver.yunniaodaijia.App;
import com.taltanix.daijia.driver.yunniaodaijia.AppManager;
import com.taltanix.daijia.driver.yunniaodaijia.DriverApp;
import com.taltanix.daijia.driver.yunniaodaijia.R;
import com.taltanix.daijia.driver.yunniaodaijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.yunniaodaijia.utils.StringUtils;
import com.taltanix.daijia.driver.yunniaodaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.yunniaodaijia.utils.Utils;
import com.taltanix.daijia.driver.yunniaodaijia.widget.ProgressHUD;

/**
 * 加入activity queue在manager管理
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 个推消息监听广播
     */
    protected GetuiBroadcastReceiver getuiBroadcastReceiver;
    /**
     * 网络监听
     */
    protected NetBroadcastReceiver netBroadcastReceiver;

    /**
     * 时间戳token过期
     */
    protected TokenOutDateReceiver tokenOutDateReceiver;
    /**
     * 收到新通知
     */
    protected NewNoticeReceiver noticeReceiver;

    /**
     * 强制离线
     */
    protected ForceOfflineReceiver offlineReceiver;

    /**
     * 失去工车的广播
     */
    protected LoseWorkcarReceiver loseWorkcarReceiver;
    /**
     * 分配到车辆广播
     */
    protected GetWorkReceiver getWorkReceiver;
    /**
     * 定位失败广播
     */
    protected LocFailReceiver locFailReceiver;
    /**
     * Action names are public so senders elsewhere can target these receivers; the token-expiry
     * action is not among them and is written as a literal in onStart.
     */
    public static final String RECONNECTED_GETUI = "com.taltanix.daijia.driver.yunniaodaijia.view.RECONNECTED_GETUI";
    public static final String RECONNECTED_NET = "com.taltanix.daijia.driver.yunniaodaijia.view.RECONNECTED_NET";
    /**
     * 有新的通知
     */
    public static final String NEW_NOTICE = "com.taltanix.daijia.driver.yunniaodaijia.view.NEW_NOTICE";

    /**
     * 强制离线
     */
    public static final String FORCE_OFFLINE = "com.taltanix.daijia.driver.yunniaodaijia.view.FORCE_OFFLINE";
    /**
     * 失去工车
     */
    public static final String LOSE_WORKCAR = "com.taltanix.daijia.driver.yunniaodaijia.view.LOSE_WORKCAR";
    /**
     * 分配到车辆
     */
    public static final String GET_WORKCAR = "com.taltanix.daijia.driver.yunniaodaijia.view.GET_WORKCAR";
    /**
     * 定位失败广播
     */
    public static final String LOC_FAILED = "com.taltanix.daijia.driver.yunniaodaijia.view.LOC_FAILED";

    /**
     * 待支付
     */
    public static final String HAVE_ORDER_PAY = "com.taltanix.daijia.driver.yunniaodaijia.view.HAVE_ORDER_PAY";

    /**
     * 进度
     */
    protected ProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets AppManager-wide calls, such as finishAllActivity in the token
        // receiver, later finish this screen along with the others.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Senders must hold this package-scoped permission; the force-offline test shows a
        // broadcast sent from another package is not delivered.
        String permission = getPackageName() + ".permission.BROADCAST";
        // Fresh receiver objects are built on each start and onStop unregisters exactly these
        // objects, so the fields must not be replaced between the two callbacks.
        getuiBroadcastReceiver = new GetuiBroadcastReceiver();
        IntentFilter filter = new IntentFilter(RECONNECTED_GETUI);
        registerReceiver(getuiBroadcastReceiver, filter, permission, null);

        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter netFilter = new IntentFilter(RECONNECTED_NET);
        registerReceiver(netBroadcastReceiver, netFilter, permission, null);

        tokenOutDateReceiver = new TokenOutDateReceiver();
        IntentFilter tokenFilter = new IntentFilter("com.taltanix.daijia.driver.yunniaodaijia.location.TOKEN_OUT_DATE");
        registerReceiver(tokenOutDateReceiver, tokenFilter, permission, null);

        noticeReceiver = new NewNoticeReceiver();
        IntentFilter noticeFilter = new IntentFilter(NEW_NOTICE);
        registerReceiver(noticeReceiver, noticeFilter, permission, null);

        offlineReceiver = new ForceOfflineReceiver();
        IntentFilter offLine = new IntentFilter(FORCE_OFFLINE);
        registerReceiver(offlineReceiver, offLine, permission, null);

        loseWorkcarReceiver = new LoseWorkcarReceiver();
        IntentFilter loseCar = new IntentFilter(LOSE_WORKCAR);
        registerReceiver(loseWorkcarReceiver, loseCar, permission, null);

        getWorkReceiver = new GetWorkReceiver();
        IntentFilter getCar = new IntentFilter(GET_WORKCAR);
        registerReceiver(getWorkReceiver, getCar, permission, null);

        locFailReceiver = new LocFailReceiver();
        IntentFilter locFail = new IntentFilter(LOC_FAILED);
        registerReceiver(locFailReceiver, locFail, permission, null);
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
        // Mirrors onStart one for one; any receiver left out here would stay registered after the
        // screen stops, while a stopped screen is expected to hear none of these actions.
        unregisterReceiver(getuiBroadcastReceiver);
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(offlineReceiver);
        unregisterReceiver(loseWorkcarReceiver);
        unregisterReceiver(getWorkReceiver);
        unregisterReceiver(locFailReceiver);
        super.onStop();
        // Dismisses any loading dialog still showing so it does not stay attached to a stopped
        // screen.
        hideLoading();
    }

    /**
     * Each call builds a new dialog and overwrites progressHUD, so hideLoading reaches only the
     * most recent one; cancelable decides whether a back press closes it.
     */
    public void showLoading(boolean cancelable) {
        progressHUD = ProgressHUD.show(this, StringUtils.getString(this, R.string.wait), false, cancelable, null);
    }

    public void hideLoading() {
        // The null check covers a hide before any show, and isShowing skips a dialog the user has
        // already cancelled.
        if (progressHUD != null && progressHUD.isShowing()) progressHUD.dismiss();
    }

    /**
     * <自定义状态栏，适用于api21以上>
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // The status bar becomes translucent and the first content child is asked to fit system
        // windows, which pads it below the bar; if no layout is set yet, so there is no child,
        // only the window flag is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, true);
            }
        }
    }

    /**
     * Handles RECONNECTED_NET using the int extra "flag": 0 means the connection was lost, any
     * other value means it is back, and a missing extra reads as 0 and so counts as lost.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            // show one dialog
            if (!show) {
                if (flag == 0) {
                    show = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BaseActivity.this);
                    builder.setTitle(StringUtils
                            .getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this,
                            R.string.no_net));
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            show = false;
                        }
                    });
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this,
                            R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            show = false;
                        }
                    }).show();
                }
            }

            // Independent of the dialog gate, a WorkActivity also toggles its no-internet bar:
            // shown for flag 0, hidden for any other flag.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity activity = (WorkActivity) BaseActivity.this;
                if (flag == 0)
                    activity.showNoInternet();
                else
                    activity.showInternetReconned();
            }
        }

    }

    /**
     * Shared between the net receiver and its dialog listeners; true while the no-network dialog
     * is up.
     */
    private boolean show = false;

    /**
     * On RECONNECTED_GETUI shows a dialog whose OK button restarts the app through
     * Utils.restartApplication and whose Cancel button only closes it. The dialog is built on the
     * context handed to onReceive rather than the activity, so that context needs an AppCompat
     * theme for the support AlertDialog.
     */
    class GetuiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils.getString(BaseActivity.this,
                    R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.restartApplication(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * 检查Gps是否开启,
     * 没有开启 则弹出dialog 要求开启
     *
     * @return GPS是否已开启
     */
    protected boolean checkGps() {
        // Missing GPS hardware and disabled Wi-Fi only raise toasts; the result depends solely on
        // whether the GPS provider is enabled. When it is off the dialog is shown and false
        // returns at once, without waiting for the user.
        boolean gpsOpen = true;
        if (!PhoneFunc.hasGps(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        if (!PhoneFunc.checkWifi(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }
        if (!PhoneFunc.isGPSEnable(this)) {
            gpsOpen = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.hint));
            builder.setMessage(getResources().getString(R.string.please_open_gps));
            // The only button is the negative one, though labelled OK. On press it checks GPS
            // again: if still off it opens the location settings screen, except on one
            // manufacturer where it only toasts; the explicit dismiss runs only when GPS has been
            // switched on meanwhile.
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
                        try {
                            // For this manufacturer no settings screen is started and the user is
                            // only told by toast.
                            if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                            } else {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        } catch (Exception e) {
                            // Reached when starting the settings activity throws, for instance
                            // when nothing resolves the action; the test forces this case to check
                            // the toast.
                            ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
        return gpsOpen;
    }

    /**
     * The View parameter fits the signature of a layout onClick handler; the method just finishes
     * the screen.
     */
    public void backAction(View v) {
        finish();
    }

    /**
     * On token expiry: toast, clear the isLogin flag that LoginActivity reads, finish every screen
     * AppManager tracks, then start LoginActivity from this screen. The flag must be cleared
     * first, or LoginActivity would redirect straight back to WorkActivity.
     */
    class TokenOutDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, getResources().getString(R.string.login_out_date));
            SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            AppManager.getAppManager().finishAllActivity();
            Intent toLogin = new Intent();
            toLogin.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(toLogin);
        }
    }

    /**
     * Only a WorkActivity reacts, by showing its notice mark; other screens ignore NEW_NOTICE.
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
     * 强制离线
     */

    class ForceOfflineReceiver extends BroadcastReceiver {
        /**
         * Asks DriverApp to send the widget update broadcast and then exit; the test shows exit
         * finishes screens and kills the process, which is why the widget step comes first.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            DriverApp.getInstance().sendAppWidgetBroadcast();
            DriverApp.getInstance().exit();
        }
    }

    /**
     * 失去工车
     */
    class LoseWorkcarReceiver extends BroadcastReceiver {
        /**
         * Delegates to AppManager; the test shows this finishes a started WorkActivity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager.getAppManager().finishWaiting();
        }
    }

    class GetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to AppManager; the test shows this also finishes a started WorkActivity.
            AppManager.getAppManager().finishWorkCarLineBookingWork();
        }
    }

    class LocFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, context.getString(R.string.lc_failed));
        }

    }
}
