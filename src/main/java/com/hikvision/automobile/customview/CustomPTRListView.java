/*
 * Wraps a PullableListView in the pull-to-refresh base and lets that list decide when a pull may
 * start at either end.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull-to-refresh ListView: pull down at the top, pull up at the end. */
public class CustomPTRListView extends PullToRefreshBase<ListView> {

    public CustomPTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so XML attributes apply to this wrapper and not to the
        // inner list.
        return new PullableListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return ((PullableListView) getRefreshableView()).canPullDown();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return ((PullableListView) getRefreshableView()).canPullUp();
    }

    /**
     * Lets screens set the adapter on the inner list without reaching for it.
     */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
