/*
 * Callback for a tapped story, giving the Stories item and its list position.
 */
package com.daldenia.impact.ui.screens.main.stories

import com.daldenia.impact.model.Stories

interface OnStoryClickListener {
    fun onStoryClicked(story: Stories, position: Int)
}
