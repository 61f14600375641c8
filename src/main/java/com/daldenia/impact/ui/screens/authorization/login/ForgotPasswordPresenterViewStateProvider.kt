/*
 * Gives Moxy a new ForgotPasswordView state object, which queues commands for
 * ForgotPasswordPresenter and forwards them to views.
 */
package com.daldenia.impact.ui.screens.authorization.login

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ForgotPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ForgotPasswordView$$State`()
    }
}
