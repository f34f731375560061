/*
 * Adapter that shows the wrapped adapter's items followed by a single footer row. Positions before
 * the footer pass their view type, holder creation and binding straight to the wrapped adapter.
 * loadState decides whether the footer shows a spinner with text, end text, or nothing. Each
 * setLoadState rebinds the whole list.
 */
package com.syvetix.app.view.pullview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetix.app.R;

/**
 * 给 RecyclerView.Adapter 加上"加载更多"的底部条目。
 * 被包装的 adapter 的数据变化通知会转发给本 adapter，底部条目始终在最后。
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 正在加载
    public static final int LOADING = 1;
    // 加载完成（底部条目不显示内容）
    public static final int LOADING_COMPLETE = 2;
    // 没有更多
    public static final int LOADING_END = 3;

    /**
     * The footer's view type, so the wrapped adapter must never return this value from its own
     * getItemViewType.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    private final RecyclerView.Adapter adapter;
    /**
     * Starts as LOADING_COMPLETE, so the footer is present but blank until setLoadState is called.
     */
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // A full change on the wrapped adapter triggers notifyDataSetChanged on the wrapper, so
        // counts and the footer position are recomputed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * @param loadState 1 正在加载，2 加载完成，3 没有更多
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Marks the whole set changed, so every row is rebound, not just the footer.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 wrapped items, positions 0 to 19 go to the wrapped adapter and position 20 is
        // the footer.
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            return new FootViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is recognised by its holder class, so every other holder is bound by the
        // wrapped adapter at the same position.
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            switch (loadState) {
                case LOADING:
                    footViewHolder.pbLoadMore.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoadMore.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoadMore.setText(R.string.load_more_loading);
                    break;
                case LOADING_END:
                    footViewHolder.pbLoadMore.setVisibility(View.GONE);
                    footViewHolder.tvLoadMore.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoadMore.setText(R.string.load_more_end);
                    break;
                // Covers LOADING_COMPLETE and any unknown state; INVISIBLE keeps the footer's
                // height while showing nothing, unlike GONE.
                default:
                    footViewHolder.pbLoadMore.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoadMore.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, so an empty wrapped adapter still yields a
        // single footer row.
        return adapter.getItemCount() + 1;
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoadMore = itemView.findViewById(R.id.pbLoadMore);
            tvLoadMore = itemView.findViewById(R.id.tvLoadMore);
        }
    }
}
