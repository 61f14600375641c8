/*
 * Callback with no arguments for a tap on an add-story item.
 */
package com.daldenia.impact.ui.screens.main.stories

interface AddStoryClickListener {
    fun onItemClicked()
}
