/*
 * Gives Moxy the view-state object for this presenter, a new `SignUpMobileView$$State` on each
 * call.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SignUpMobilePresenter$$ViewStateProvider` :
    ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `SignUpMobileView$$State`()
    }
}
