package com.hikvision.automobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haizhen.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/** The Album page. */
public class AlbumFragment extends BaseFragment {

    /** The activity this page is attached to (MyShareListActivity inflates its dialog with it). */
    public static Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AlbumFragment.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_album);
    }
}
