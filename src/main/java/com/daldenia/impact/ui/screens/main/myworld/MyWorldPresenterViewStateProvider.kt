/*
 * Gives Moxy a new MyWorldView$$State instance as the view state each time it asks for one.
 */
package com.daldenia.impact.ui.screens.main.myworld

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MyWorldPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `MyWorldView$$State`()
    }
}
