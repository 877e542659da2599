package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*
 * Stand-in for the pull-to-refresh layout of a library that no registry serves: a layout around a
 * Pullable child. A drag down where the child can be pulled down calls the listener's onRefresh,
 * a drag up where it can be pulled up calls onLoadMore; refreshFinish and loadmoreFinish end them.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** Its listener. */
    public interface OnRefreshListener {
        /** Pulled down at the top: refresh. */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** Pulled up at the end: load more. */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int PULL_DISTANCE = 48;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the refresh. */
    public void refreshFinish(int result) {
        refreshing = false;
    }

    /** Ends the load. */
    public void loadmoreFinish(int result) {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing
                && !loading && getChildAt(0) instanceof Pullable) {
            Pullable child = (Pullable) getChildAt(0);
            float distance = (event.getY() - downY) / getResources().getDisplayMetrics().density;
            if (distance > PULL_DISTANCE && child.canPullDown()) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (distance < -PULL_DISTANCE && child.canPullUp()) {
                loading = true;
                listener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
