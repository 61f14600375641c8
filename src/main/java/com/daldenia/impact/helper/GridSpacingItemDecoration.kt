/*
 * Adds spacing around RecyclerView grid items laid out in a repeating pattern: a line of
 * countFirstLineColumn items, then a line of countSecondLineColumn items. For each child,
 * getItemOffsets subtracts headerNum from the adapter position and finds which line of the pattern
 * the item falls in. It picks that line's spacing and column count, installs a span-size lookup on
 * the GridLayoutManager, and fills the offsets. The spacing field is overwritten on every call, so
 * the offsets depend only on the current child.
 */
package com.daldenia.impact.helper

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spacingFirstLine: Int,
    private val spacingSecondLine: Int,
    private val spacingTop: Int,
    private val spacingBottom: Int,
    private val includeEdge: Boolean = false,
    private val headerNum: Int = 0,
    private val countFirstLineColumn: Int = 4,
    private val countSecondLineColumn: Int = 3
) : RecyclerView.ItemDecoration() {
    private var spanCount: Int = this.countFirstLineColumn

    private var spacing: Int = 0
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        var position: Int = parent.getChildAdapterPosition(view) - this.headerNum
        val layoutManager = parent.layoutManager as GridLayoutManager
        var totalColumns = this.countFirstLineColumn
        var positionMax = this.countFirstLineColumn + this.countSecondLineColumn
        var column: Int

        // Position 9 gives 9 % 7 = 2, which is under 4, so it is in a first line and uses
        // spacingSecondLine over 4 columns.
        if (position % positionMax < totalColumns) {
            this.spacing = this.spacingSecondLine
        } else {
            this.spacing = this.spacingFirstLine
            totalColumns = this.countSecondLineColumn
        }
        this.spanCount = totalColumns
        // With the defaults, each of the 4 items in a first line spans 3 and each of the 3 items
        // in a second line spans 4, so both lines total 12 spans.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position % (countFirstLineColumn + countSecondLineColumn) < countFirstLineColumn) {
                    countSecondLineColumn
                } else countFirstLineColumn
            }
        }
        if (position >= 0) {
            // Column index within the current line of the alternating pattern
            column = position % (this.countFirstLineColumn + this.countSecondLineColumn)
            if (column >= this.countFirstLineColumn) {
                column -= this.countFirstLineColumn
            }
            if (this.includeEdge) {
                // In edge mode the outer edges get the full spacing. With spacing 12 over 4
                // columns, column 1 gets left 12 - 3 = 9 and right 6.
                outRect.left = this.spacing - column * this.spacing / totalColumns
                outRect.right = (column + 1) * this.spacing / totalColumns
                if (position < totalColumns) {
                    outRect.top = spacingTop
                }
                outRect.bottom = spacingBottom
                return
            }
            // Without edges, neighbouring offsets add up to spacing. With spacing 12 over 4
            // columns, column 1 gets left 3 and right 12 - 6 = 6.
            outRect.left = column * this.spacing / totalColumns
            outRect.right = this.spacing - (column + 1) * this.spacing / totalColumns
            if (position >= totalColumns) {
                outRect.top = spacingTop
                return
            }
            return
        }
        // Headers and unbound views, which have a negative position here, get no offsets.
        outRect.left = 0
        outRect.right = 0
        outRect.top = 0
        outRect.bottom = 0
    }

}
