package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for handmark's PullToRefresh library, which no registry serves: a vertical layout with
 * a progress header over the refreshable view. A drag down at the top calls onPullDownToRefresh,
 * a drag up at the end onPullUpToRefresh, as far as the mode allows.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE = 48;

    private final ProgressBar header;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Here this only shows the header, whereas handmark's setRefreshing() also scrolls the header
     * in and calls the refresh listener.
     */
    public void setRefreshing() {
        header.setVisibility(VISIBLE);
    }

    public boolean isRefreshing() {
        return header.getVisibility() == VISIBLE;
    }

    public void onRefreshComplete() {
        header.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !isRefreshing()) {
            // Unlike the library, which follows the finger as it pulls, this stub decides once, at
            // ACTION_UP, from the whole travel in dp compared with 48.
            float distance = (event.getY() - downY) / getResources().getDisplayMetrics().density;
            boolean start = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
            boolean end = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
            if (distance > PULL_DISTANCE && start && isReadyForPullStart()) {
                setRefreshing();
                listener.onPullDownToRefresh(this);
            } else if (distance < -PULL_DISTANCE && end && isReadyForPullEnd()) {
                setRefreshing();
                listener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
