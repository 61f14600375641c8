/*
 * Callback that the scroll listener calls when the list nears its end.
 */
package com.daldenia.impact.ui.screens.main.subscriber.listener

interface OnLoadMoreListener {
    fun onLoadMore()
}
