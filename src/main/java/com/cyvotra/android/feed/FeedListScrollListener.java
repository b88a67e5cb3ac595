/*
 * Drives the adapter's reload gate from the list's scroll state. A fling closes the gate, while
 * idle or touch scrolling opens it and applies any reload the adapter marked as pending.
 */
package com.cyvotra.android.feed;

import android.widget.AbsListView;

/**
 * Holds back list redraws while the list flings; a reload that arrived meanwhile is applied once
 * the list settles.
 */
public class FeedListScrollListener implements AbsListView.OnScrollListener {

    private AbstractFeedAdapter<?> adapter;

    public FeedListScrollListener(AbstractFeedAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling counts as settled, so only a fling defers redraws.
        if (scrollState == SCROLL_STATE_FLING) {
            adapter.setCanReload(false);
        } else {
            adapter.setCanReload(true);
            if (adapter.isPendingReload()) {
                // The pending flag is cleared before notifying, so one deferred reload causes
                // exactly one redraw.
                adapter.clearReloadPending();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
