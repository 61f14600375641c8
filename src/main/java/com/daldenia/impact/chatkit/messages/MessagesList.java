/*
 * RecyclerView subclass that wires a reversed vertical layout to a MessagesListAdapter and watches
 * scrolling to request older messages. setAdapter gives the same layout manager to the list and to
 * the adapter, so the adapter can scroll to the newest message. It also adds a scroll listener
 * that calls the adapter's onLoadMore.
 */
package com.daldenia.impact.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.impact.chatkit.commons.models.IMessage;

/**
 * The messages of one conversation, newest at the bottom, filled by a MessagesListAdapter.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        // reverseLayout true draws position 0 at the bottom, which matches the adapter's
        // newest-first order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setItemAnimator(new DefaultItemAnimator());
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        addOnScrollListener(new ScrollMoreListener(layoutManager, adapter));
        super.setAdapter(adapter);
    }

    /**
     * Asks the adapter for older messages when the last shown item comes within five of the end,
     * once per growth of the list.
     */
    private static class ScrollMoreListener extends OnScrollListener {
        private static final int VISIBLE_THRESHOLD = 5;

        private final LinearLayoutManager layoutManager;
        private final MessagesListAdapter<?> adapter;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starts true, so nothing is requested until the first items arrive and set the baseline
         * count.
         */
        private boolean loading = true;

        ScrollMoreListener(LinearLayoutManager layoutManager, MessagesListAdapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // A list that has shrunk, e.g. after clear, resets paging; an empty one waits again
            // for items before loading.
            if (totalItemCount < previousTotalItemCount) {
                currentPage = 0;
                previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }
            // Growth since the last request ends the wait, so the next request comes only after a
            // load has added items.
            if (loading && totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
            // Positions count from the newest message, so this fires near the oldest. Example:
            // with 20 items and last visible position 16, 21 > 20, so page 1 is requested with 20
            // as the count; at position 15 nothing is requested.
            if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
                currentPage++;
                loading = true;
                adapter.onLoadMore(currentPage, totalItemCount);
            }
        }
    }
}
