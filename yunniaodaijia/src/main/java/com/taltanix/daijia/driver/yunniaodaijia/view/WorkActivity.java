/*
 * Main working screen: it looks up the no-internet bar and the new-notice mark that BaseActivity's
 * receivers toggle through its public methods, applies the translucent status bar after
 * setContentView so a content child exists, and runs the GPS check on create.
 */
package com.taltanix.daijia.driver.yunniaodaijia.view;

import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.yunniaodaijia.R;

public class WorkActivity extends BaseActivity {

    private View noInternet;
    private View newNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        noInternet = findViewById(R.id.no_internet);
        newNotice = findViewById(R.id.new_notice);
        setStateBar();
        checkGps();
    }

    public void showNoInternet() {
        noInternet.setVisibility(View.VISIBLE);
    }

    public void showInternetReconned() {
        noInternet.setVisibility(View.GONE);
    }

    public void refreshNotice() {
        newNotice.setVisibility(View.VISIBLE);
    }
}
