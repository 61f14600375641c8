package com.daldenia.impact.ui.screens.main.following

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies FollowingView$$State as the view state for FollowingPresenter.
 */
class `FollowingPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `FollowingView$$State`()
}
