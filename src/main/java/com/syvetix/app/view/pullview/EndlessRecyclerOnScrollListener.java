/*
 * Scroll listener that calls onLoadMore when the user scrolls down to the last position.
 * loadRequested latches after a call. lastItemCount starts at -1, so the first scroll event always
 * resets the latch and records the real count.
 */
package com.syvetix.app.view.pullview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表向上滑到最后一个条目（LoadMoreWrapper 的底部条目）时调用 onLoadMore。
 * 调用后，直到条目数变化或最后一个条目离开屏幕，不再重复调用。列表需使用 LinearLayoutManager。
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean loadRequested = false;
    private int lastItemCount = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = manager.getItemCount();
        int lastVisible = manager.findLastVisibleItemPosition();
        // Example: with 21 items and position 20 visible, it fires once, and further scrolling
        // keeps the latch set until the count becomes 37 or position 20 scrolls off.
        if (itemCount != lastItemCount || lastVisible < itemCount - 1) {
            loadRequested = false;
            lastItemCount = itemCount;
        }
        // dy > 0: the user scrolled the list up, not a layout pass.
        if (!loadRequested && dy > 0 && itemCount > 0 && lastVisible == itemCount - 1) {
            loadRequested = true;
            onLoadMore();
        }
    }

    /**
     * 加载更多数据
     */
    public abstract void onLoadMore();
}
