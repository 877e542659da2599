/*
 * Wires each child of the entries layout to one click handler, which routes by view id. Square and
 * Near replace the page's inner frame, while My Share, Phone Album and Modify Password open
 * activities. selectItem fakes a tap, so a caller can open an entry by its index.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haizhen.automobile.R;
import com.hikvision.automobile.activity.ModifyPwdActivity;
import com.hikvision.automobile.activity.MyShareListActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.share.AlbumActivity;

/**
 * The Me page: a list of entries; selectItem(i) acts as a tap on entry i.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in initViews; selectItem reads it.
     */
    private ViewGroup entries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_me);
    }

    @Override
    public void initViews(View view) {
        entries = (ViewGroup) view.findViewById(R.id.ll_me_entries);
        // Every direct child gets the listener, but only the ids listed in onClick do anything.
        // Taps on the others fall through the switch.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void selectItem(int position) {
        // initViews must have run first, and the position must be a valid child index, since
        // getChildAt returns null otherwise.
        entries.getChildAt(position).performClick();
    }

    /** Square and Near show inside this page, as its child fragments. */
    private void showChild(Fragment fragment) {
        // replace drops whichever child page was there, so only one of Square or Near shows at a
        // time.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_me_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_square:
                showChild(new NewSquareFragment());
                break;
            case R.id.tv_near:
                showChild(new NearFragment());
                break;
            case R.id.tv_my_share:
                startActivity(new Intent(getActivity(), MyShareListActivity.class));
                break;
            case R.id.tv_phone_album:
                startActivity(new Intent(getActivity(), AlbumActivity.class).putExtra("share_type", 1));
                break;
            case R.id.tv_modify_pwd:
                startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
                break;
        }
    }
}
