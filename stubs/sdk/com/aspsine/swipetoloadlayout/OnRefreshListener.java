/*
 * Stand-in for com.aspsine.swipetoloadlayout.OnRefreshListener of the SwipeToLoadLayout library
 * (served only from JitPack, not from the registries this build uses).
 */
package com.aspsine.swipetoloadlayout;

/**
 * Told when the user pulls the list down past the trigger distance and lets go, or when
 * SwipeToLoadLayout.setRefreshing(true) is called. End it with setRefreshing(false).
 */
public interface OnRefreshListener {
    void onRefresh();
}
