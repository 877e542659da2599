/*
 * Binds one check box to the auto-reconnect flag: it starts from the stored value, and each change
 * is written straight back through MyApplication.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;

/** Camera setting: whether the app reconnects to the camera on its own. */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTopTitle(getString(R.string.camera_setting_title));
        CheckBox autoReconnect = (CheckBox) findViewById(R.id.cb_auto_reconnect);
        // Set before the listener is attached, so loading the stored value does not write it back.
        autoReconnect.setChecked(MyApplication.getInstance().isAutoReconnect());
        autoReconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once with apply, so no save button or onPause step is needed.
                MyApplication.getInstance().setAutoReconnect(isChecked);
            }
        });
    }
}
