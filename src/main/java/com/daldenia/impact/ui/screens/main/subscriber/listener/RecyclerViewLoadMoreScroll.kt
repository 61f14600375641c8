/*
 * Watches downward scrolling of a linear list and calls the registered OnLoadMoreListener once the
 * last visible row is within five rows of the end. After each call, the loaded flag blocks further
 * calls until setLoaded() clears it. The owner must therefore call setLoaded() once a page has
 * been added.
 */
package com.daldenia.impact.ui.screens.main.subscriber.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewLoadMoreScroll(layoutManager: LinearLayoutManager): RecyclerView.OnScrollListener() {
    private var lastVisibleItem = 0
    var loaded: Boolean = false
        private set
    private var mOnLoadMoreListener: OnLoadMoreListener? = null
    private var totalItemCount = 0
    private var visibleThreshold = 5
    private var mLayoutManager: RecyclerView.LayoutManager? = layoutManager

    /**
     * Clears the flag set in onScrolled; until this is called, no further load is requested.
     */
    fun setLoaded() {
        loaded = false
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener
    }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    totalItemCount = mLayoutManager!!.itemCount
                    if (mLayoutManager is LinearLayoutManager) {
                        lastVisibleItem = (mLayoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    }
                    // With 20 items and row 15 the last visible one, 20 <= 15 + 5 holds and a load
                    // is requested; the flag is set even when no listener is registered.
                    if (!loaded && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener!!.onLoadMore()
                    }
                    loaded = true
                }
            }
    }


    /**
     * Returns the largest entry, or 0 for an empty array.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxPosition = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i]
            }
        }
        return maxPosition
    }
}
