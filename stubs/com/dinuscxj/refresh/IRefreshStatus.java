package com.dinuscxj.refresh;

/**
 * Stand-in for the refresh layout's indicator interface, which the refresh layout drives.
 */
public interface IRefreshStatus {
    void reset();

    void refreshing();

    void refreshComplete();

    void pullProgress(float pullDistance, float pullProgress);

    void pullToRefresh();

    void releaseToRefresh();
}
