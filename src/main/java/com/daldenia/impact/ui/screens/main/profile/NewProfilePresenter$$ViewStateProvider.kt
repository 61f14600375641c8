package com.daldenia.impact.ui.screens.main.profile

import com.daldenia.impact.ui.screens.authorization.profile.`NewProfileView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * The presenter lives in main.profile while its view and state live in authorization.profile;
 * Moxy looks this provider up next to the presenter.
 */
class `NewProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `NewProfileView$$State`()
    }
}
