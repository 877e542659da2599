package com.tonicartos.widget.stickygridheaders;

/* Stand-in for the pull-to-refresh library behind PullToRefreshLayout (not served by any registry): its listener. */
public interface b_2 {
    /** Pulled up at the end: load more. */
    void a(PullToRefreshLayout pullToRefreshLayout);

    /** Pulled down at the top: refresh. */
    void b(PullToRefreshLayout pullToRefreshLayout);
}
