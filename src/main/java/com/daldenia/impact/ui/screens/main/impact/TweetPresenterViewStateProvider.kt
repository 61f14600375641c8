/*
 * Gives Moxy a new TweetView$$State as the view state for TweetPresenter.
 */
package com.daldenia.impact.ui.screens.main.impact

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TweetPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `TweetView$$State`()
}
