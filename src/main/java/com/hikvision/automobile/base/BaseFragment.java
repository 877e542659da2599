package com.hikvision.automobile.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's pages: inflates the layout, then initViews and setupViews; the rest are hooks
 * that MainActivity calls and pages override.
 */
public class BaseFragment extends Fragment {

    public View inflateContentView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        initViews(view);
        setupViews(view);
        return view;
    }

    public void initViews(View view) {
    }

    public void setupViews(View view) {
    }

    public void refresh() {
    }

    public void onDeviceDisconnected() {
    }

    public void onWifiDisconnected() {
    }

    public void onNetworkConnected() {
    }

    public void selectItem(int position) {
    }

    public void refreshData() {
    }
}
