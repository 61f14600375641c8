/*
 * Callback that reports the index of the item whose progress has ended.
 */
package com.daldenia.impact.ui.screens.main.stories

interface ProgressTimeWatcher {
    fun onEnd(indexFinished: Int)
}
