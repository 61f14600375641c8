package com.daldenia.impact.helper

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The LinearLayoutManager the list screens share; callers build it with (context, orientation,
 * reverseLayout) and hand it to PaginationScrollListener.
 */
class CustomLinearLayoutManager(
    context: Context?,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout)
