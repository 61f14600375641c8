/*
 * Gives Moxy a new `SignUpEmailView$$State` to serve as SignUpEmailPresenter's view state.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SignUpEmailPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `SignUpEmailView$$State`()
    }
}
