package com.daldenia.impact.ui.screens.main.search

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies SearchView$$State as the view state for SearchPresenter.
 */
class `SearchPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `SearchView$$State`()
}
