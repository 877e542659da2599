/*
 * Inflates fragment_camera through BaseFragment's flow. Its static back-key flag is one value
 * shared by all instances and outlives any one of them.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haizhen.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/** The Camera page. */
public class CameraFragment extends BaseFragment {

    /** While true, MainActivity ignores the back key. */
    public static boolean isBackDisabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_camera);
    }
}
