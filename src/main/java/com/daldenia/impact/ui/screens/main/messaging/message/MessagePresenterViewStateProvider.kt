/*
 * Gives Moxy a new MessageView$$State each time a presenter needs its view state.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MessagePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `MessageView$$State`()
}
