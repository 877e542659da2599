/*
 * Tells whether the list is scrolled fully to its top or its bottom, which a pull-to-refresh
 * wrapper checks before it starts a pull.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/** A ListView that may be pulled down at its top and, while allowed, up at its end. */
public class PullableListView extends ListView implements Pullable {

    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        View first = getChildAt(0);
        // An empty list with no child views counts as at the top. Otherwise the first item must be
        // showing, with its top not above the top padding.
        return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop());
    }

    @Override
    public boolean canPullUp() {
        View last = getChildAt(getChildCount() - 1);
        // The same test at the end: no children, or the last item showing with its bottom within
        // the bottom padding. setCanPullUp(false) turns this off whatever the scroll position.
        return canPullUp && (last == null || (getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom()));
    }
}
