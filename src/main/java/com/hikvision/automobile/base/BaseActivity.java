package com.hikvision.automobile.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.haizhen.automobile.R;

/**
 * Base of the app's activities: the shared title bar (view_top_title) and its clicks.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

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
}
