package com.daldenia.impact.ui.screens.main.sendtweet

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy looks this class up by name
class `SendTweetPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new SendTweetView$$State for the presenter.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SendTweetView$$State`()
    }

}
