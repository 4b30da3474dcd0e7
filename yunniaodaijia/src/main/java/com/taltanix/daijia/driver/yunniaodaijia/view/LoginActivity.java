/*
 * Login screen that skips itself when the stored isLogin flag is already true, going straight to
 * WorkActivity; otherwise pressing the login button sets the flag and does the same.
 */
package com.taltanix.daijia.driver.yunniaodaijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.yunniaodaijia.App;
import com.taltanix.daijia.driver.yunniaodaijia.R;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after toWork so no layout is inflated for a screen that is already
        // finishing.
        if (App.me().getSharedPreferences().getBoolean("isLogin", false)) {
            toWork();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.me().getSharedPreferences().edit().putBoolean("isLogin", true).apply();
                toWork();
            }
        });
    }

    private void toWork() {
        startActivity(new Intent(this, WorkActivity.class));
        finish();
    }
}
