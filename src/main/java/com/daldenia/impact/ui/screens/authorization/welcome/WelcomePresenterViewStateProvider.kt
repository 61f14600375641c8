/*
 * Gives Moxy a new WelcomeView$$State each time it asks for WelcomePresenter's view state.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `WelcomePresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `WelcomeView$$State`()
}
