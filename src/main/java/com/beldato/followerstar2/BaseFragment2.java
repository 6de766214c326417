/*
 * Adds a first-load flag that starts true and that a screen can clear once loaded, and a switch
 * for the layout's loading view.
 */
package com.beldato.followerstar2;

/**
 * A screen that loads its content once it opens: a first-load flag and a loading view.
 */
public class BaseFragment2 extends BaseFragment {
    private boolean firstLoad = true;

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void setLoading(boolean loading) {
        setViewVisible(R.id.loading, loading);
    }
}
