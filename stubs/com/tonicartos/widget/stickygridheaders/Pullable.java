package com.tonicartos.widget.stickygridheaders;

/* Stand-in for the pull-to-refresh library behind PullToRefreshLayout: a child that tells whether it may be pulled. */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
