package com.welrenex.baarapp.interfaceimpl;

//
// The OnLoadMoreListener interface provides the callback method onLoadMore() for loading more items
//
public interface OnLoadMoreListener {
    /**
     * Takes no arguments, so the implementer decides what and how much to load.
     */
    void onLoadMore();
}
