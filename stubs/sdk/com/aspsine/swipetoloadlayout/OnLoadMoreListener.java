/*
 * Stand-in for com.aspsine.swipetoloadlayout.OnLoadMoreListener of the SwipeToLoadLayout library
 * (served only from JitPack, not from the registries this build uses).
 */
package com.aspsine.swipetoloadlayout;

/**
 * Told when the user pulls the list up at its end past the trigger distance and lets go, or when
 * SwipeToLoadLayout.setLoadingMore(true) is called. End it with setLoadingMore(false).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
