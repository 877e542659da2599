package com.hikvision.automobile.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.haizhen.automobile.R;

/**
 * Base of the app's activities: the shared title bar (view_top_title) and its clicks, and the
 * loading tip.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private ProgressDialog loadingDialog;

    public void setTopTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /** The title bar's buttons call this (android:onClick); its back button closes the screen. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
