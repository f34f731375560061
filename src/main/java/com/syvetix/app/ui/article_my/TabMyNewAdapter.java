/*
 * Wraps another RecyclerView adapter in LoadMoreWrapper and adds no behaviour of its own.
 */
package com.syvetix.app.ui.article_my;

import android.support.v7.widget.RecyclerView;

import com.syvetix.app.view.pullview.LoadMoreWrapper;

public class TabMyNewAdapter extends LoadMoreWrapper {

    public TabMyNewAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
